/*
 * Robolectric tests for printing documents. pairPrinter bonds one Bluetooth device and captures
 * what its RFCOMM socket writes, and SyncTest.saveDoc stores a document to print. openFormat then
 * downloads the print formats if none are stored, taps print in a row's swipe menu, picks a format
 * by title in PrintFormatsActivity and returns the PrintActivity that starts. Each test presses
 * print and checks the captured bytes, the stored document, or the message and screen state after
 * a failure. Every test that calls openFormat pairs the printer first, because openFormat asserts
 * that the printer spinner holds exactly one entry.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ListView;

import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Activities.PrintActivity;
import com.qualezo.msoft.mplussf.Activities.PrintFormatsActivity;
import com.qualezo.msoft.mplussf.AppTestBase;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.PrintFormat;
import com.qualezo.msoft.mplussf.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27: a document printed from its swipe menu through its module's formats to a paired Bluetooth printer. */
public class PrintTest extends AppTestBase {

    private static final String PRINTER = "00:11:22:33:44:55";

    @Test
    public void saleTextFormatReachesThePrinter() throws Exception {
        // With "irap" on, printing leaves the sale with status Printed, as checked below.
        serverSettings().addProperty("irap", true);
        MainActivity activity = startMainWithData();
        String guid = SyncTest.saveDoc(activity, (short) 8, "C001", "W1", "", "P001", 4, 2.5f);
        ByteArrayOutputStream printer = pairPrinter();

        PrintActivity print = openFormat(activity, "Sale invoice");
        print.findViewById(R.id.print_button).performClick();

        // The captured bytes are read as UTF-8 text. Each assertion passes that text as its
        // message, so a failure shows the whole printout.
        String text = printer.toString("UTF-8");
        Invoice sale = Invoice.find(Invoice.class, "GUID=?", guid).get(0);
        assertTrue(text, text.startsWith("Test Company"));
        assertTrue(text, text.contains("SALE INVOICE"));
        assertTrue(text, text.contains("Tel: +994120000001"));
        assertTrue(text, text.contains("No: " + sale.getNumber()));
        assertTrue(text, text.contains("Client: Green Market"));
        assertTrue(text, text.contains("Warehouse: W1"));
        assertTrue(text, text.contains("Apple juice 1L"));
        assertTrue(text, text.contains("4       x 2.5     = 11.8"));
        assertTrue(text, text.contains("TOTAL:  11.8"));
        assertTrue(text, text.contains("Agent: Agent One"));
        // The settings make a printed document read-only; both screens close with result 8.
        assertEquals(Constants.Statuses.Printed, sale.getStatus());
        assertTrue(print.isFinishing());
        // The print screen returns result code 8 to the screen that started it.
        assertEquals(8, shadowOf(print).getResultCode());
    }

    @Test
    public void salePrintScreenSendsTheRasterAndKeepsTheImage() throws Exception {
        MainActivity activity = startMainWithData();
        String guid = SyncTest.saveDoc(activity, (short) 8, "C002", "W1", "", "P003", 10, 0.6f);
        ByteArrayOutputStream printer = pairPrinter();

        PrintActivity print = openFormat(activity, "Sale invoice (screen)");
        // The "(screen)" format first renders its content into the editable text view. Pressing
        // print then sends an image of it as raster rows, not as text.
        String shown = ((android.widget.EditText) print.findViewById(R.id.print_content_textView)).getText().toString();
        assertTrue(shown, shown.contains("Corner Shop Ltd") && shown.contains("Still water 0.5L"));
        print.findViewById(R.id.print_button).performClick();

        // GS v 0 rows of 384 dots (48 bytes), one per line of the screen image stored on the sale.
        byte[] raster = printer.toByteArray();
        byte[] png = Invoice.find(Invoice.class, "GUID=?", guid).get(0).getImage();
        assertNotNull(png);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // A 384-wide image is sent as is. Otherwise its height is scaled to a 384 width and
        // rounded up to a multiple of 8: a 500 × 100 image gives 38400 / 500 = 76, and (76 + 7) /
        // 8 × 8 = 80 rows.
        int rows = image.getWidth() == 384 ? image.getHeight() : (image.getHeight() * 384 / image.getWidth() + 7) / 8 * 8;
        // Each row is its own GS v 0 command: eight header bytes plus 48 data bytes, 56 in all.
        // The width byte at index 4 is 48.
        assertEquals(rows * 56, raster.length);
        assertEquals(0x1D, raster[0]);
        assertEquals(0x76, raster[1]);
        assertEquals(0x30, raster[2]);
        assertEquals(48, raster[4]);
        // The last row also starts its own command, which confirms that no row is merged with
        // another or left out.
        assertEquals(0x1D, raster[(rows - 1) * 56]);
    }

    @Test
    public void cashReceiptPrintsTheSumInWords() throws Exception {
        MainActivity activity = startMainWithData();
        // The cash row below is tied to C001 through this stored id.
        long client = Client.find(Client.class, "CODE=?", "C001").get(0).getId();
        new Cash(0L, UUID.randomUUID().toString(), 25f, client, 0, false, "", "Thanks", "K01", new Date(), "", "",
                Constants.Statuses.New, "C001").save();
        ByteArrayOutputStream printer = pairPrinter();

        // Takes the cash module and its list instead of the default sale list.
        openFormat(activity, R.id.nav_cash, R.id.cashListView, "Cash receipt").findViewById(R.id.print_button).performClick();

        String text = printer.toString("UTF-8");
        assertTrue(text, text.contains("CASH RECEIPT"));
        assertTrue(text, text.contains("Client: Green Market"));
        assertTrue(text, text.contains("Cash card: K01"));
        assertTrue(text, text.contains("Received: 25"));
        // The received 25 must also appear spelled out in words.
        assertTrue(text, text.contains("YIRMI BES"));
        assertTrue(text, text.contains("Thanks"));
    }

    @Test
    public void failedPrinterWriteIsShownAndThePrintScreenStays() throws Exception {
        MainActivity activity = startMainWithData();
        SyncTest.saveDoc(activity, (short) 8, "C001", "W1", "", "P001", 1, 2.5f);
        pairPrinter();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER);
        // The socket for the same device and service now gets a stream whose array writes always
        // throw IOException.
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")))
                .setOutputStream(new PipedOutputStream() {
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        throw new IOException("printer switched off");
                    }
                });

        PrintActivity print = openFormat(activity, "Sale invoice");
        print.findViewById(R.id.print_button).performClick();

        // The write failure shows the generic error message, and the print screen does not finish.
        assertEquals(activity.getString(R.string.error_occured), lastMessage());
        assertFalse(print.isFinishing());
    }

    @Test
    public void formatPieceFromAStartKeepsTheTextEnd() throws Exception {
        MainActivity activity = startMainWithData();
        SyncTest.saveDoc(activity, (short) 8, "C001", "W1", "", "P001", 1, 2.5f);
        pairPrinter();
        // The formats are downloaded first, so openFormat finds them stored and does not download
        // them again over the edited content.
        downloadFormats(activity);
        // Rewrites every stored format so that the Firm line starts at character 5 instead of 0.
        PrintFormat.executeQuery("UPDATE PRINT_FORMAT SET CONTENT=REPLACE(CONTENT, ?, ?)",
                "PrintlnFormat#(Firm,0,32,32);", "PrintlnFormat#(Firm,5,32,32);");

        String shown = ((android.widget.EditText) openFormat(activity, "Sale invoice").findViewById(R.id.print_content_textView)).getText().toString();
        // "Test Company" from its sixth character to its end, padded to the end column
        assertTrue(shown, shown.trim().startsWith("Company                         \r\n"));
    }

    @Test
    public void pendingGiftInvoiceBlocksPrinting() {
        MainActivity activity = startMainWithData();
        String guid = SyncTest.saveDoc(activity, (short) 8, "C001", "W1", "", "P001", 1, 2.5f);
        Invoice sale = Invoice.find(Invoice.class, "GUID=?", guid).get(0);
        sale.setType(Constants.InvoiceType.MutliSubPromotion);
        sale.save();
        swipePrint(activity, R.id.nav_sale, R.id.order_listView);
        // A sale of type MutliSubPromotion is refused with the without-gifts message, and no
        // activity is started for a result.
        assertEquals(activity.getString(R.string.invoice_without_gifts), lastMessage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    // ---------------------------------------------------------------- helpers

    /** A bonded printer whose RFCOMM socket writes into the returned buffer. */
    private static ByteArrayOutputStream pairPrinter() throws Exception {
        // final so that the anonymous stream below can write into it; the caller reads the same
        // buffer after printing.
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(PRINTER);
        shadowOf(device).setName("POS printer");
        // Making this device the only bonded one is what gives the print screen's printer spinner
        // its single entry.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        // The pipe is never connected. Overriding both write methods sends every byte into the
        // buffer instead of through the pipe.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                received.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                received.write(b, off, len);
            }
        });
        return received;
    }

    /** Downloads the formats (J9) unless they are there, prints the latest record of the module from its swipe menu and opens the named format. */
    private PrintActivity openFormat(MainActivity activity, String title) {
        return openFormat(activity, R.id.nav_sale, R.id.order_listView, title);
    }

    private PrintActivity openFormat(MainActivity activity, int navId, int listId, String title) {
        // The count check lets several calls in one test share a single download.
        if (PrintFormat.count(PrintFormat.class) == 0) downloadFormats(activity);
        swipePrint(activity, navId, listId);
        PrintFormatsActivity formats = openStarted(activity, PrintFormatsActivity.class);
        ListView list = (ListView) formats.findViewById(R.id.print_format_listView);
        // Walks every row and keeps the last one whose title matches. If nothing matches, -1 is
        // passed to the click.
        int position = -1;
        for (int i = 0; i < list.getCount(); i++)
            if (((PrintFormat) list.getItemAtPosition(i)).getTitle().equals(title)) position = i;
        list.performItemClick(null, position, 0);
        PrintActivity print = openStarted(formats, PrintActivity.class);
        assertEquals(1, ((android.widget.Spinner) print.findViewById(R.id.print_macadress_spinner)).getCount());
        return print;
    }

    private static void downloadFormats(MainActivity activity) {
        tapDrawerItem(activity, R.id.nav_download_print_format);
        // Waits until all 8 formats are stored and the progress dialog has closed.
        waitFor(() -> PrintFormat.count(PrintFormat.class) == 8 && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the module's list from the drawer and taps "print" in the first row's swipe menu. */
    private static void swipePrint(MainActivity activity, int navId, int listId) {
        selectInDrawer(activity, navId);
        ListView list = (ListView) activity.findViewById(listId);
        // Swipes the last adapter position and takes action 0, the print action.
        swipeItem(list, list.getAdapter().getCount() - 1, 0);
    }
}
