/*
 * Builds printable text from a small script passed in the "format" intent extra, shows it, and
 * when the button is pressed sends it to a paired Bluetooth device or stores an image of the
 * screen. onCreate replaces the phone placeholders, then print splits the script at "Begin".
 * gettypes declares named variables into typed arrays, and docommands runs commands that read and
 * write those arrays, run SQL through SugarManager and append text to printBuilder. The click
 * listener takes the device from the spinner and opens a socket. It then writes printBuilder line
 * by line, or in PrintScreen mode converts the layout bitmap with POS_PrintBMP and saves it as a
 * PNG on a Cash or Invoice record.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.qualezo.msoft.mplussf.Components.DrawingView;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import zj.com.customize.sdk.Other;

public class PrintActivity extends AppCompatActivity {
    /**
     * Pause in milliseconds after each line written to the socket. It is static and set by the
     * PrintSleep command, so a value set by one script stays for later instances until another
     * script changes it.
     */
    public static int printSleep = 0;
    public static int printSecure = 1;
    private Spinner macAddressSpinner;
    private Button printButton;
    private String data;
    private EditText contentTextView;
    private BluetoothDevice mDevice;
    private Constants.Modules module;
    private boolean isPrintScreen = false;
    private LinearLayout _drawingLayout;
    private DrawingView drawingView;
    private Paint currentPaint;
    private LinearLayout mainLayout;
    private int count=0;
    /**
     * Target image width handed to POS_PrintBMP in screenshot mode. PrintScreen overwrites it with
     * its first argument.
     */
    private int paperWidth=384;
    /**
     * Static record references with default "1". They are exposed to scripts as String variables,
     * and stficheref is parsed as a long id in saveImageInDataBase, so it must hold digits there.
     */
    public static String stficheref="1";
    public static String clientref="1";
    /**
     * Collects all text produced by the commands. PrintlnFormat starts each new line with "\r\n",
     * and the click listener splits on that separator again.
     */
    private StringBuilder printBuilder=new StringBuilder();
    private Configuration configuration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        // The extras must hold "format" and "module". Without them data or module is null and the
        // calls below throw.
        Bundle bundle = getIntent().getExtras();
        data = bundle.getString("format");
        module = (Constants.Modules) bundle.get("module");
        // Must run first, because getMacAdresses needs the spinner and loadInitialParameters needs
        // configuration.
        initiliaze();
        getMacAdresses();
        // Placeholders are replaced before parsing, so "@phone1" to "@phone3" can appear in
        // literals and in queries.
        data = loadInitialParameters(data);
        // If the script fails to parse or run, the content box stays empty and the button gets no
        // listener, so pressing it does nothing.
        if(print(data)){
            contentTextView.setText(printBuilder.toString());
            printButton.setOnClickListener(printListener);
        }
    }

    private String loadInitialParameters(String data){
        data=data.replace("@phone1",configuration.getPhone1()).replace("@phone2",configuration.getPhone2()).replace("@phone3",configuration.getPhone3());
        return data;
    }

    View.OnClickListener printListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                setPrinterDevice();
                if (mDevice != null) {
                    BluetoothSocket socket = connectPrinterDevice();
                    if (socket != null) {
                        try {
                            OutputStream outPutStream = socket.getOutputStream();
                            // The isPrintScreen flag is set only by a PrintScreen command in the
                            // script, which switches sending from text to a bitmap of mainLayout.
                            if(isPrintScreen) {
                               printLayoutScreenShot(outPutStream);
                            }
                            else{
                                // Splitting on "\r\n" drops the separators, so the pieces are sent
                                // back to back with only the printSleep pause between them. A
                                // script that begins with PrintlnFormat produces an empty first
                                // piece.
                                String[] all=printBuilder.toString().split("\r\n");
                                for(int i=0;i<all.length;i++) {
                                    outPutStream.write(all[i].getBytes());
                                    Thread.sleep(printSleep);
                                }
                            }
                            if (socket != null)
                                socket.close();
                        } catch (Exception e) {
                            try {
                                socket.close();
                            } catch (IOException ignored) {
                            }
                            // The screen stays open without a result, so printing can be tried
                            // again.
                            DialogHelper.showMessageWithButton(PrintActivity.this, getString(R.string.warning), getString(R.string.error_occured));
                            return;
                        }
                    }
                } else {
                  // With no device resolved, screenshot mode still stores the layout image on the
                  // record. Text mode just finishes.
                  if(isPrintScreen){
                      saveImageInDataBase(getLayoutScreenBitmap());
                  }
                }
                // The same result code is set whether printing succeeded or was skipped; a failed
                // write returns above.
                setResult(Tags.PRINT_ACTIVITY_TAG);
                finish();
        }
    };
    /**
     * Resolves mDevice from the selected spinner entry, or sets it to null on any exception, for
     * example when the spinner is empty.
     */
    private void setPrinterDevice() {
        try {
            String macAddress = macAddressSpinner.getSelectedItem().toString();
            // Entries look like "name (XX:XX:XX:XX:XX:XX)". The last 18 characters are the
            // 17-character address plus ")", and removing ")" leaves the address alone.
            macAddress = macAddress.substring(macAddress.length() - 18).replace(")", "");
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                // finish only schedules closing and does not leave this method. The following call
                // on the null adapter throws, and the catch sets mDevice to null.
                finish();
            }
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            mDevice = adapter.getRemoteDevice(macAddress);
        } catch (Exception e) {
            mDevice = null;
        }
    }

    /**
     * Opens an RFCOMM socket to mDevice on a fixed serial service UUID and blocks in connect. It
     * returns the connected socket, or null if creating or connecting throws.
     */
    private BluetoothSocket connectPrinterDevice() {
        BluetoothSocket socket = null;
        try {
            if (printSecure == 0) {
            }
            UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            socket = mDevice.createRfcommSocketToServiceRecord(SERIAL_UUID);
            socket.connect();
        } catch (Exception e) {
            socket = null;
        }
        return socket;
    }

    /**
     * Encodes the bitmap as PNG. The quality argument 0 has no effect, because the platform
     * ignores quality for lossless PNG.
     */
    public static byte[] bitmapToByteArray( Bitmap bitmap ) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress( Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream) ;
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        return byteArray;
    }

    private Bitmap getLayoutScreenBitmap(){
        // Captures mainLayout at its current size through the drawing cache. The bitmap is created
        // before the cache is disabled again.
        mainLayout.setDrawingCacheEnabled(true);
        int totalHeight = mainLayout.getHeight();
        int totalWidth = mainLayout.getWidth();
        mainLayout.layout(0, 0, totalWidth, totalHeight);
        mainLayout.buildDrawingCache(true);
        Bitmap bmp = Bitmap.createBitmap(mainLayout.getDrawingCache());
        mainLayout.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * Sends the layout as an image using paperWidth and mode 0, waits, then stores the same bitmap
     * on the record, so a printed screenshot is also kept in the database.
     */
    private void printLayoutScreenShot(OutputStream out) throws IOException, InterruptedException {
        Bitmap bmp=getLayoutScreenBitmap();
        int nMode = 0;
        if (null != bmp) {
            int nPaperWidth =  paperWidth;
            byte[] data = POS_PrintBMP(bmp, nPaperWidth, nMode);
            out.write(data);
            // give the printer time to process the image
            Thread.sleep(3000);
            saveImageInDataBase(bmp);
        }
    }
    /**
     * Cash module writes the PNG into the Cash record whose id is stficheref. Every other module
     * writes it into the Invoice record with that id.
     */
    private void saveImageInDataBase(Bitmap bmp){
        byte[] bytes=bitmapToByteArray(bmp);
        if(module== Constants.Modules.Cash){
            Cash cash=Cash.findById(Cash.class, Long.parseLong(stficheref));
            cash.setImage(bytes);
            cash.save();
        }
        else{
            Invoice invoice=Invoice.findById(Invoice.class, Long.parseLong(stficheref));
            invoice.setImage(bytes);
            invoice.save();
        }
    }

    /**
     * Builds a two-colour copy pixel by pixel. Only pixels exactly equal to Color.TRANSPARENT
     * become white, and every other pixel becomes black, including opaque white.
     */
    private static Bitmap convertArgbToBlackAndWhite(Bitmap src) {

        int m_width = src.getWidth();
        int m_height = src.getHeight();

        Bitmap bmOut = Bitmap.createBitmap(m_width, m_height, src.getConfig() );

        for( int x = 0; x < m_width; x++ ){
            for( int y = 0; y < m_height; y++ ) {
                int pixel = src.getPixel(x, y);
                if (pixel == Color.TRANSPARENT) {
                    bmOut.setPixel(x, y, Color.WHITE);
                }
                else {
                    bmOut.setPixel(x, y, Color.BLACK);
                }
            }
        }

        return bmOut;

    }

    public static byte[] POS_PrintBMP(Bitmap mBitmap, int nWidth, int nMode)
    {
        // Rounds the width up to a multiple of 8. For example 384 stays 384, while 380 gives (387
        // / 8) * 8 = 384.
        int width = ((nWidth + 7) / 8) * 8;
        // Height keeps the aspect ratio and is then rounded up to a multiple of 8. A 720x1000
        // bitmap at width 384 gives 1000 * 384 / 720 = 533, then (540 / 8) * 8 = 536.
        int height = mBitmap.getHeight() * width / mBitmap.getWidth();
        height = ((height + 7) / 8) * 8;
        Bitmap rszBitmap = mBitmap;
        if (mBitmap.getWidth() != width){
            // Scaling happens only when the width differs, so a bitmap already 384 wide keeps its
            // own height rather than the rounded one.
            rszBitmap = Other.resizeImage(mBitmap, width, height);
        }
        // The bitmap goes through the SDK steps in order: grayscale, threshold to one bit per
        // pixel, then per-line conversion into the bytes written to the printer.
        Bitmap grayBitmap = Other.toGrayscale(rszBitmap);
        byte[] dithered = Other.thresholdToBWPic(grayBitmap);
        byte[] data = Other.eachLinePixToCmd(dithered, width, nMode);
        return data;
    }

    /**
     * Fills the spinner with one "name (address)" entry per bonded device. It returns false if any
     * step throws, for example when the device has no Bluetooth adapter.
     */
    public boolean getMacAdresses() {
        String[] adreses=null;
        boolean result=false;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                adreses=new String[pairedDevices.size()];
                int i=0;
                for (BluetoothDevice device : pairedDevices) {
                    String deviceBTName = device.getName();
                    String macadress = device.getAddress();
                    // This format is what setPrinterDevice parses back by taking the last 18
                    // characters.
                    adreses[i]=deviceBTName+" ("+macadress+")";
                    i++;
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, adreses);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            macAddressSpinner.setAdapter(adapter);
            result=true;
        } catch (Exception e) {
        }
        return  result;
    }

    /**
     * Looks up the views and adds a DrawingView, drawn with a round black stroke of width 3, to
     * the drawing layout. configuration is also loaded here because loadInitialParameters and
     * gettypes read it.
     */
    public void initiliaze() {
        printButton = (Button) findViewById(R.id.print_button);
        macAddressSpinner = (Spinner) findViewById(R.id.print_macadress_spinner);
        contentTextView=(EditText)findViewById(R.id.print_content_textView);
        _drawingLayout = (LinearLayout) findViewById(R.id.print_drawing_layout);
        mainLayout=(LinearLayout)findViewById(R.id.print_main_layout);
        currentPaint = new Paint();
        currentPaint.setAntiAlias(true);
        currentPaint.setDither(true);
        currentPaint.setColor(Color.BLACK);
        currentPaint.setStyle(Paint.Style.STROKE);
        currentPaint.setStrokeJoin(Paint.Join.ROUND);
        currentPaint.setStrokeCap(Paint.Cap.ROUND);
        currentPaint.setStrokeWidth(3);
        drawingView = new DrawingView(getApplication(), currentPaint);
        _drawingLayout.addView(drawingView);
        configuration=Configuration.Factory(getApplicationContext());
    }

    // The format holds type declarations before "Begin" and the commands after it
    private boolean print(String alltext){
        boolean success=true;
        try {
            // Everything before the first "Begin" becomes the type list with spaces, newlines and
            // the word "Types" removed. For example "Types int: i, n; String: s;" becomes
            // "int:i,n;String:s;".
            String Types = alltext.split("Begin")[0].replace("\r\n", "").replace(" ", "").replace("Types", "").replace("\n", "");
            gettypes(Types);
            // Only the text between the first and second "Begin" runs. Spaces and braces are
            // removed, so a literal space must be written as "^", which becomes a space again
            // here. A script without "Begin" throws at index 1 and print returns false.
            String commands = alltext.split("Begin")[1].replace("{", "").replace("}", "").replace("\r\n", "").replace(" ", "").replace("^", " ").replace("\n", "");
            docommands(commands);
        }
        catch (Exception e){
            success=false;
        }
        return success;
    }

    /**
     * Each declared type has its own value array of 100 slots, and a name maps to a slot inside
     * the array of its type.
     */
    private int[] integerVariables = new int[100];
    private int[] variableIndexes = new int[100];
    private float[] floatVariables = new float[100];
    private String[] stringVariables = new String[100];
    /**
     * One row per declared name, holding the name and its type text. count is the number of rows
     * in use, and all lookups scan rows 0 to count - 1.
     */
    private String[][] variableNames = new String[100][2];
    /**
     * Only 10 table slots exist, so String[][] slots must stay below 10.
     */
    private String[][][] tableVariables = new String[10][][];

    /**
     * Reads "type:name,name;" segments. For "int:i,n;String:a;" i gets int slot 0, n int slot 1, a
     * String slot 0, and the five built-in names take String slots 1 to 5, giving count 8.
     */
    private void gettypes(String types) {
        for (int i = 0; i < types.split(";").length; i++) {
            String paramtype = types.split(";")[i].split(":")[0];
            String[] names = types.split(";")[i].split(":")[1].split(",");
            if (paramtype.equals("int")) {
                for (int j = 0; j < names.length; j++) {
                    variableNames[count][0] = names[j];
                    variableNames[count][1] = "int";
                    // The slot is j, the position within this segment, so a second segment of the
                    // same type starts again at slot 0 and reuses those slots.
                    integerVariables[j] = 0;
                    variableIndexes[count] = j;
                    count++;
                }
            }
            if (paramtype.equals("float")) {
                for (int j = 0; j < names.length; j++) {
                    variableNames[count][0] = names[j];
                    variableNames[count][1] = "float";
                    floatVariables[j] = 0;
                    variableIndexes[count] = j;
                    count++;
                }
            }
            if (paramtype.equals("String")) {
                for (int j = 0; j < names.length; j++) {
                    variableNames[count][0] = names[j];
                    variableNames[count][1] = "String";
                    stringVariables[j] = "";
                    variableIndexes[count] = j;
                    count++;
                }

                // Each String segment also declares five built-in names right after its own names:
                // the current SQL time, stficheref, clientref, the company name and the configured
                // full name.
                variableNames[count][0] = "indikitarix";
                variableNames[count][1] = "String";
                stringVariables[names.length] = Utils.getSqlTime();
                variableIndexes[count] = names.length;
                count++;

                variableNames[count][0] = "stficheref";
                variableNames[count][1] = "String";
                stringVariables[names.length+1] = stficheref;
                variableIndexes[count] = names.length+1;
                count++;

                variableNames[count][0] = "clientref";
                variableNames[count][1] = "String";
                stringVariables[names.length+2] = clientref;
                variableIndexes[count] = names.length+2;
                count++;

                variableNames[count][0] = "Firm";
                variableNames[count][1] = "String";
                stringVariables[names.length+3] = MainActivity.companyName;
                variableIndexes[count] = names.length+3;
                count++;

                variableNames[count][0] = "expeditor";
                variableNames[count][1] = "String";
                String fullName= Configuration.Factory(getApplicationContext()).getFullName();
                // The PrintScreen command runs only after the types are read, so in the onCreate
                // flow isPrintScreen is still false at this point and the name always goes through
                // ChangeSymbolUnicode.
                if(!isPrintScreen){
                    fullName=Utils.ChangeSymbolUnicode(fullName);
                }
                stringVariables[names.length+4] = fullName;
                variableIndexes[count] = names.length+4;
                count++;
            }
            if (paramtype.equals("String[][]")) {
                for (int j = 0; j < names.length; j++) {
                    variableNames[count][0] = names[j];
                    variableNames[count][1] = "String[][]";
                    variableIndexes[count] = j;
                    count++;
                }
            }
        }
    }
    /**
     * Runs commands separated by ";", each written as "Name#(args)". The Name before "#" picks the
     * handler, and the parentheses are removed for most handlers. Unknown names are skipped
     * silently.
     */
    private void docommands(String commands) {
        String[] childcommands = commands.split(";");
        for (int i = 0; i < childcommands.length; i++) {
            String commandtype = childcommands[i].split("#")[0];
            if (commandtype.equals("PrintFormat")) {
                doPrint(childcommands[i].split("#")[1].replace("(", "").replace(")", ""));
            }
            if (commandtype.equals("NumbertoWordTR")) {
                doPrintwithtrformat(childcommands[i].split("#")[1].replace("(", "").replace(")", ""));
            }
            if (commandtype.equals("PrintlnFormat")) {
                doPrintln(childcommands[i].split("#")[1].replace("(", "").replace(")", ""));
            }
            if (commandtype.equals("LongToDate")) {
                convertToDate(childcommands[i].split("#")[1].replace("(", "").replace(")", ""));
            }
            // While and If get the whole command text, because their bodies follow the condition
            // inside the same command.
            if (commandtype.equals("While")) {
                dowhilecommand(childcommands[i]);
            }
            if (commandtype.equals("Addint")) {
                doaddint(childcommands[i].split("#")[1].replace("(", "").replace(")", ""));
            }
            if (commandtype.equals("If")) {
                doif(childcommands[i]);
            }
            if (commandtype.equals("Addfloat")) {
                doaddfloat(childcommands[i].split("#")[1].replace("(", "").replace(")", ""));
            }
            if (commandtype.equals("Executescalar")) {
                // The query is passed with its parentheses intact, so SQL such as count(*) is not
                // changed before the quotes are split out.
                doexecutescalar(childcommands[i].split("#")[1]);
            }
            if (commandtype.equals("Executetable")) {
                doexecutetable(childcommands[i].split("#")[1]);
            }
            if(commandtype.equals("PrintScreen")){
                setPrintScreenParameter(childcommands[i].split("#")[1].replace("(", "").replace(")", ""));
            }
            if(commandtype.equals("PrintSleep")){
                String param=childcommands[i].split("#")[1].replace("(", "").replace(")", "");
                // A value that is not a number throws NumberFormatException, which ends the whole
                // run through the catch in print.
                printSleep=Integer.parseInt(param);
            }
        }
    }

    /**
     * Turns on screenshot mode. One argument sets paperWidth, two also set the text size of the
     * content view, which changes how the captured layout looks. With more than two only the flag
     * is set.
     */
    private void setPrintScreenParameter(String parameter){
        isPrintScreen=true;
        String[] parameters=parameter.split(",");
        if(parameters.length==1){
            paperWidth=Integer.parseInt(parameters[0]);
        }
        else if(parameters.length==2){
            paperWidth=Integer.parseInt(parameters[0]);
            int textSize=Integer.parseInt(parameters[1]);
            contentTextView.setTextSize(textSize);
        }
    }

    /**
     * Form "If#(a,%,b)began...entif": the condition text comes before "began" and the body runs up
     * to "entif". Each operand is a declared int variable or a literal integer.
     */
    private void doif(String command){
        int wert1=0;
        int wert2=0;
        String wertler = command.split("began")[0].replace("If#(", "").replace(")", "");
        String allcommands=command.split("began")[1].split("entif")[0];
        int index = findindexfromvariables(wertler.split(",")[0]);
        if (index == -1) {
            wert1 = new Integer(wertler.split(",")[0]);
        } else {
            wert1=integerVariables[index];
        }
        index = findindexfromvariables(wertler.split(",")[2]);
        if (index == -1) {
            wert2 = new Integer(wertler.split(",")[2]);
        } else {
            wert2=integerVariables[index];
        }
        // Only the "%" operator is handled: the body runs once when a is divisible by b. Any other
        // operator skips the body, and b equal to 0 throws ArithmeticException.
        if(wertler.split(",")[1].equals("%")){
            if(wert1 % wert2 == 0){
                // Inside the body, commands are separated by "+", because ";" already ended the
                // outer command.
                docommands(allcommands.replace("+", ";"));
                index = findindexfromvariables(wertler.split(",")[0]);
                if (index == -1) {
                    wert1 = new Integer(wertler.split(",")[0]);
                } else {
                    wert1=integerVariables[index];
                }
                index = findindexfromvariables(wertler.split(",")[2]);
                if (index == -1) {
                    wert2 = new Integer(wertler.split(",")[2]);
                } else {
                    wert2=integerVariables[index];
                }
            }
        }
    }


    private void doexecutetable(String command){
        try {
            String query=command.split("\"")[1];
            query=addvariablestoquery(query);
            String[][] all=SugarManager.GetDataTable(getApplicationContext(),query);
            // The name is the text after the first "@", so the query itself must not contain "@".
            String name = command.replace("(", "").replace(")", "").split("@")[1];
            int index = findindexfromvariables(name);
            // The stored table is indexed as [row][column] by the print commands and by Addfloat.
            tableVariables[index]=all;

        } catch (Exception e) {

           e.printStackTrace();
        }
    }

    /**
     * Like PrintFormat, but the value is read as epoch milliseconds and formatted as "dd.MM.yyyy
     * HH:mm:ss" (19 characters) before slicing. For example start 0, end 10, width 12 keeps the
     * date part and adds 2 spaces.
     */
    private void convertToDate(String input){
        String text="";
        try {
            if (input.split(",")[0].indexOf("\"") == -1) {
                int index = findindexfromvariables(input.split(",")[0]);
                String type = findtypefromvariables(input.split(",")[0]);
                if (type.equals("int")) {
                    text = Integer.toString(integerVariables[index]);
                }
                if (type.equals("float")) {
                    text = Float.toString(floatVariables[index]);
                }
                if (type.equals("String")) {
                    text = stringVariables[index];
                }
                if (type.equals("String[][]")) {
                    String ilkvariable = input.split(",")[4];
                    String sonvariable = input.split(",")[5];
                    int ilkwert, sonwert;
                    int index3 = findindexfromvariables(ilkvariable);
                    if (index3 == -1) {
                        ilkwert = new Integer(ilkvariable);
                    } else {
                        ilkwert = integerVariables[index3];
                    }
                    index3 = findindexfromvariables(sonvariable);
                    if (index3 == -1) {
                        sonwert = new Integer(sonvariable);
                    } else {
                        sonwert = integerVariables[index3];
                    }
                    text = tableVariables[index][ilkwert][sonwert];
                }
            } else {
                text = input.split(",")[0].replace("\"", "");
            }
            if (text != null) {
                // A value that is not a long throws NumberFormatException, which is caught below
                // so only this command is skipped.
                Date formatedDate=new Date(Long.parseLong(text));
                text=Utils.getDateAsFormat(formatedDate,"dd.MM.yyyy HH:mm:ss");
                int thefirstparams = new Integer(input.split(",")[1]);
                int thesecondparams = new Integer(input.split(",")[2]);
                int thethirdparams = new Integer(input.split(",")[3]);
                if (thesecondparams > text.length()) {
                    thesecondparams = text.length();
                }
                text = text.substring(thefirstparams, thesecondparams);
                for (int i = text.length(); i < thethirdparams; i++) {
                    text = text + " ";
                }
                printBuilder.append(text);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void doexecutescalar(String command){
        try {
            // The query is the text between the first two double quotes, so it cannot contain a
            // double quote itself.
            String query=command.split("\"")[1];
            query=addvariablestoquery(query);
            String result=SugarManager.executeSelect(getApplicationContext(), query);
            String s = command.replace("(", "").replace(")", "");
            String name=s.split("@")[1];
            String typevar=s.split("@")[2];
            // An int target needs a numeric result. Otherwise NumberFormatException is caught and
            // the variable keeps its old value.
            if(typevar.equals("int")){
                int index = findindexfromvariables(name);
                integerVariables[index] = new Integer(result);
            }
            if(typevar.equals("String")){
                int index = findindexfromvariables(name);
                stringVariables[index] = result;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces every occurrence of each int and String variable name with its value, in
     * declaration order. Matches inside longer words are also replaced, so with "n" declared
     * before "name" the text "name" is changed by the first replacement. Float and table variables
     * are not substituted.
     */
    private String addvariablestoquery(String query) {
        for (int i = 0; i < count; i++) {
            if (variableNames[i][1].equals("int")) {
                query = query.replace(variableNames[i][0], Integer.toString(integerVariables[variableIndexes[i]]));
            }
            if (variableNames[i][1].equals("String")) {
                // String values have quotes doubled, but no surrounding quotes are added, so the
                // query must quote the name itself, as in 'name'.
                query = query.replace(variableNames[i][0], escapeSqlLiteral(stringVariables[variableIndexes[i]]));
            }
        }
        return query;
    }

    /**
     * Doubles every single quote so the value stays one SQL string literal, for example O'Neil
     * becomes O''Neil. A null value stays null.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Form "Addint#(a,b)": adds a and b, each a declared int or a literal integer, and stores the
     * sum in the slot of a, so a must be a declared int.
     */
    private void doaddint(String command) {
        int ilkwert;
        int sonwert;
        int index = findindexfromvariables(command.split(",")[0]);
        if (index == -1) {
            ilkwert = new Integer(command.split(",")[0]);
        } else {
            ilkwert = integerVariables[index];
        }
        findindexfromvariables(command.split(",")[0]);
        int index2 = findindexfromvariables(command.split(",")[1]);
        if (index2 == -1) {
            sonwert = new Integer(command.split(",")[1]);
        } else {
            sonwert = integerVariables[index2];
        }
        integerVariables[index] = ilkwert + sonwert;
    }
    /**
     * Form "Addfloat#(a,source,row,col)": adds a float read from source to float variable a. The
     * source is a variable, a table cell or a quoted literal, and a must be a declared float.
     */
    private void doaddfloat(String command) {
        float ilkwert = 0;
        float sonwert = 0;
        int index = findindexfromvariables(command.split(",")[0]);
        if (index == -1) {
            ilkwert = new Float(command.split(",")[0]);
        } else {
            ilkwert = floatVariables[index];
        }
        // Arguments 1 to 3 are joined again so that getparamfromstring sees "source,row,col". A
        // command with fewer than four arguments throws here.
        String secondhisse=command.split(",")[1] + "," + command.split(",")[2] + "," + command.split(",")[3];
        String deyiwen=getparamfromstring(secondhisse);
        sonwert = new Float(deyiwen);
        floatVariables[index] = ilkwert + sonwert;
    }
    /**
     * Reads a value as text from "name,row,col". A quoted first part is used as a literal, a table
     * name takes row and column from parts 1 and 2, and other types ignore them. A null result
     * becomes "".
     */
    private String getparamfromstring(String input){
        String text="";
        if (input.split(",")[0].indexOf("\"") == -1) {
            int index = findindexfromvariables(input.split(",")[0]);
            String type = findtypefromvariables(input.split(",")[0]);
            if (type.equals("int")) {
                text = Integer.toString(integerVariables[index]);
            }
            if (type.equals("float")) {
                text = Float.toString(floatVariables[index]);
            }
            if (type.equals("String")) {
                text = stringVariables[index];
            }
            if (type.equals("String[][]")) {
                String ilkvariable = input.split(",")[1];
                String sonvariable = input.split(",")[2];
                int ilkwert, sonwert;
                int index3 = findindexfromvariables(ilkvariable);
                if (index3 == -1) {
                    ilkwert = new Integer(ilkvariable);
                } else {
                    ilkwert = integerVariables[index3];
                }
                index3 = findindexfromvariables(sonvariable);
                if (index3 == -1) {
                    sonwert = new Integer(sonvariable);
                } else {
                    sonwert = integerVariables[index3];
                }
                text = tableVariables[index][ilkwert][sonwert];
            }
        } else {
            text = input.split(",")[0].replace("\"", "");
        }
        if (text == null) {
            text = "";
        }
        return text;
    }
    /**
     * Form "While#(a,<,b)begin...end": operands are declared ints or literal integers. The body is
     * the text up to the first "end", so body text containing "end" is cut short there.
     */
    private void dowhilecommand(String command) {
        int ilkwert;
        int sonwert;
        String wertler = command.split("begin")[0].replace("While#(", "").replace(")", "");
        String allcommands=command.split("begin")[1].split("end")[0];
        int index = findindexfromvariables(wertler.split(",")[0]);
        if (index == -1) {
            ilkwert = new Integer(wertler.split(",")[0]);
        } else {
            ilkwert=integerVariables[index];
        }
        index = findindexfromvariables(wertler.split(",")[2]);
        if (index == -1) {
            sonwert = new Integer(wertler.split(",")[2]);
        } else {
            sonwert=integerVariables[index];
        }
        // Only "<" is handled, and any other operator runs the body zero times.
        if(wertler.split(",")[1].equals("<")){
            while (ilkwert < sonwert)
            {
                // Body commands are separated by ":", and every ":" becomes ";" before running.
                // Both operands are read again after each pass, so a body that never changes them
                // loops without end.
                docommands(allcommands.replace(":",";"));
                index = findindexfromvariables(wertler.split(",")[0]);
                if (index == -1) {
                    ilkwert = new Integer(wertler.split(",")[0]);
                } else {
                    ilkwert=integerVariables[index];
                }
                index = findindexfromvariables(wertler.split(",")[2]);
                if (index == -1) {
                    sonwert = new Integer(wertler.split(",")[2]);
                } else {
                    sonwert=integerVariables[index];
                }
            }
        }
    }
    /**
     * Returns the slot of the last row whose name matches, or -1 if none matches. Callers read -1
     * as "parse this text as a literal number".
     */
    private int findindexfromvariables(String name) {
        int returning = -1;
        for (int i = 0; i < count; i++) {
            if (variableNames[i][0].equals(name)) {
                returning = variableIndexes[i];
            }
        }
        return returning;
    }
    /**
     * Same argument rules as PrintFormat, but the text is placed on a new line.
     */
    private void doPrintln(String args) {
        try {
            String text="";
            if(args.split(",")[0].indexOf("\"") == -1){
                int index = findindexfromvariables(args.split(",")[0]);
                String type=findtypefromvariables(args.split(",")[0]);
                if(type.equals("int")){
                    text=Integer.toString(integerVariables[index]);
                }
                if(type.equals("float")){
                    text=Float.toString(floatVariables[index]);
                }
                if(type.equals("String")){
                    text=stringVariables[index];
                }
                if(type.equals("String[][]")){
                    String ilkvariable=args.split(",")[4];
                    String sonvariable=args.split(",")[5];
                    int ilkwert,sonwert;
                    int index3=findindexfromvariables(ilkvariable);
                    if(index3==-1){
                        ilkwert=new Integer(ilkvariable);
                    }
                    else{
                        ilkwert=integerVariables[index3];
                    }
                    index3=findindexfromvariables(sonvariable);
                    if(index3==-1){
                        sonwert=new Integer(sonvariable);
                    }
                    else{
                        sonwert=integerVariables[index3];
                    }
                    text=tableVariables[index][ilkwert][sonwert];
                }
            }
            else {
                text=args.split(",")[0].replace("\"", "");
            }
            if (text == null) {
                text = "";
            } else {
                int thefirstparams = new Integer(args.split(",")[1]);
                int thesecondparams = new Integer(args.split(",")[2]);
                int thethirdparams = new Integer(args.split(",")[3]);

                if (thesecondparams > text.length()) {
                    thesecondparams = text.length();
                }
                text = text.substring(thefirstparams, thesecondparams);
                for (int i = text.length(); i < thethirdparams; i++) {
                    text = text + " ";
                }
            }
            // The separator goes before the text, so text printed later with PrintFormat continues
            // on this line.
            printBuilder.append("\r\n"+text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    /**
     * Args "value,start,end,width" for variables and literals, and "table,start,end,width,row,col"
     * for table cells. Only NumberFormatException is caught here. If start is beyond the clamped
     * end, for example start 5 on a 3-character text, substring throws and the whole run stops in
     * print.
     */
    private void doPrint(String args) {
        try {
            String text="";
            // A first argument containing a double quote is a literal, so it cannot contain
            // commas, and spaces must be written as "^".
            if(args.split(",")[0].indexOf("\"") == -1){
                int index = findindexfromvariables(args.split(",")[0]);
                String type=findtypefromvariables(args.split(",")[0]);
                if(type.equals("int")){
                    text=Integer.toString(integerVariables[index]);
                }
                if(type.equals("float")){
                    text=Float.toString(floatVariables[index]);
                }
                if(type.equals("String")){
                    text=stringVariables[index];
                }
                // Row and column are each a declared int or a literal integer, so a loop counter
                // can walk the table rows.
                if(type.equals("String[][]")){
                    String ilkvariable=args.split(",")[4];
                    String sonvariable=args.split(",")[5];
                    int ilkwert,sonwert;
                    int index3=findindexfromvariables(ilkvariable);
                    if(index3==-1){
                        ilkwert=new Integer(ilkvariable);
                    }
                    else{
                        ilkwert=integerVariables[index3];
                    }
                    index3=findindexfromvariables(sonvariable);
                    if(index3==-1){
                        sonwert=new Integer(sonvariable);
                    }
                    else{
                        sonwert=integerVariables[index3];
                    }
                    text=tableVariables[index][ilkwert][sonwert];
                }
            }
            else {
                text=args.split(",")[0].replace("\"", "");
            }
            if (text == null) {
                text = "";
            } else {
                int thefirstparams = new Integer(args.split(",")[1]);
                int thesecondparams = new Integer(args.split(",")[2]);
                int thethirdparams = new Integer(args.split(",")[3]);
                // The end is clamped to the length. For example, "Hello World" (11 chars) with
                // start 2 and end 20 gives end 11, so the text is "llo World". With width 10 it is
                // padded to 10 with one space. Longer text is never cut to the width.
                if (thesecondparams > text.length()) {
                    thesecondparams = text.length();
                }
                text = text.substring(thefirstparams, thesecondparams);
                for (int i = text.length(); i < thethirdparams; i++) {
                    text = text + " ";
                }
            }
            printBuilder.append(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as PrintFormat, except that the value is parsed as a float and passed to
     * Utils.NumberToText before slicing and padding.
     */
    private void doPrintwithtrformat(String args) {
        try {
            String text="";
            if(args.split(",")[0].indexOf("\"") == -1){
                int index = findindexfromvariables(args.split(",")[0]);
                String type=findtypefromvariables(args.split(",")[0]);
                if(type.equals("int")){
                    text=Integer.toString(integerVariables[index]);
                }
                if(type.equals("float")){
                    text=Float.toString(floatVariables[index]);
                }
                if(type.equals("String")){
                    text=stringVariables[index];
                }
                if(type.equals("String[][]")){
                    String ilkvariable=args.split(",")[4];
                    String sonvariable=args.split(",")[5];
                    int ilkwert,sonwert;
                    int index3=findindexfromvariables(ilkvariable);
                    if(index3==-1){
                        ilkwert=new Integer(ilkvariable);
                    }
                    else{
                        ilkwert=integerVariables[index3];
                    }
                    index3=findindexfromvariables(sonvariable);
                    if(index3==-1){
                        sonwert=new Integer(sonvariable);
                    }
                    else{
                        sonwert=integerVariables[index3];
                    }
                    text=tableVariables[index][ilkwert][sonwert];
                }
            }
            else {
                text=args.split(",")[0].replace("\"", "");
            }
            if (text == null) {
                text = "";
            } else {
                // Text that is not a number throws NumberFormatException, which is caught so only
                // this command is skipped.
                text=Utils.NumberToText(new Float(text));
                int thefirstparams = new Integer(args.split(",")[1]);
                int thesecondparams = new Integer(args.split(",")[2]);
                int thethirdparams = new Integer(args.split(",")[3]);
                if (thesecondparams > text.length()) {
                    thesecondparams = text.length();
                }
                text = text.substring(thefirstparams, thesecondparams);
                for (int i = text.length(); i < thethirdparams; i++) {
                    text = text + " ";
                }
            }
            printBuilder.append(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the type text of the last row whose name matches, using the same rule as
     * findindexfromvariables so both pick the same row.
     */
    private String findtypefromvariables(String name) {
        int returning = -1;
        for (int i = 0; i < count; i++) {
            if (variableNames[i][0].equals(name)) {
                returning = i;
            }
        }
        // With no match returning is -1, and reading row -1 throws ArrayIndexOutOfBoundsException.
        // That exception is not caught by the print handlers, so print ends the whole run and
        // returns false.
        return variableNames[returning][1];
    }
}
