/*
 * Static helpers used across the app: spelling an amount out in Turkish words, mapping integer
 * indices to enums, currencies and languages, formatting and parsing dates, switching the app
 * locale, and reading device and license data. Most methods stand alone. checkOpenedDateExpired
 * chains getCurrentDateAsFormat into convertEpochDate. ChangeLanguage chains
 * GetLanguageCodeByIndex into updateResources. CheckLicense decodes a stored license through
 * GetLicenseModel. State shared with the rest of the app goes through preferences and the static
 * fields EntryActivity.apiVersion, phoneImei and company. Index switches return null, or a fixed
 * default, for indices outside their cases.
 */
package com.qualezo.msoft.mplussf.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.qualezo.msoft.mplussf.API.ApiDestination;
import com.qualezo.msoft.mplussf.Activities.EntryActivity;
import com.qualezo.msoft.mplussf.Models.Client.ClientDebt;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Config.Language;
import com.qualezo.msoft.mplussf.Models.Config.License;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Utils {


    /**
     * Formats the amount to two decimals and pads the whole part to 18 digits. It then reads that
     * part as six three-digit groups, and each non-empty group gets its scale word from binler.
     * The two cent digits come last. Example 1250.5: "1250,50" becomes "000000000000001250". Group
     * "001" gives " BIR BIN", shortened to " BIN". Group "250" gives " IKI YUZ ELLI". Cents "50"
     * add " ELLI". The result is " BIN IKI YUZ ELLI TL  ELLI Kr.", with a leading space.
     */
    public static String NumberToText(float tutar)
    {


        // The sign is stripped so that every digit parses as 0-9, and "Eksi " is put in front at
        // the end.
        boolean tutarNegatifMi=false;

        if (tutar<0)
        {
            tutarNegatifMi=true;
            tutar*=-1;
        }
        // The pattern uses the default locale's decimal symbol, so the replace below makes the
        // split work whether the locale writes a dot or a comma.
        DecimalFormat df = new DecimalFormat("#0.00");

        // Virgülden sonra iki basamağı yazdırdığımız bir DecimalFormat nesnesi oluşturduk

        String sTutar=df.format(tutar).replace(".",",");

        // Ondalık ayırıcıyı virgüle çeviriyoruz

        String[] hisseler= sTutar.split(",");

        // Sayıyı ayırıcıya göre hisselere bölüyoruz ;

        // lira bizim için TL değerini;

        // kurus ise ondalık kısmı ifade edecek.

        String lira=hisseler[0];

        // The "#0.00" pattern always writes two decimals, so this element always exists and always
        // has two digits.
        String kurus=hisseler[1];


        String yazi="";

        // Sayı çevirildikçe yazıya ekleme yapacağız. O yüzden boş bir String oluşturduk

        // Birler dizisi hissenin birler basamağındaki değerin karşılığını tutacak.

        // Sıfır için boş ifade kullandık

        String[] birler={"",   " BIR",   " IKI",    " Uc",  " DORT",   " BES",   " ALTI",   " YEDI" , " SEKIZ" ,   " DOKUZ"};

        // Onlar dizisi ise hissenin onlar basamağındaki değerin karşılığını tutacak.

        String[] onlar= {"",   " ON",   " YIRMI",   " OTUZ" ,   " KIRK" ,  " ELLI" ,   " ALTMIS" ,  " YETMIS" ,  " SEKSEN",   " DOKSAN"};

        // Binler dizisi her üç basamaklı grubun çarpan ifadesini tutacak.

        String[] binler={" KATRILYON" ," TRILYON"," MILYAR",  " MILYON",   " BIN" ,   ""};

        // The 18-digit width fills exactly the six three-digit groups walked below, one per entry
        // of binler.
        lira= String.format("%018d", new Long(lira));

        // Lira değerini başına sıfır koyarak 18 basamaklı hale getiriyoruz,

        // böylece üçerli gruplar halinde işleyebiliriz.

        // Kurus değişkeni iki haneli olduğundan onu bu işleme sokmamıza gerek yok



        // Baştan yola çıkıyoruz

        for ( int i=0;i<18;i=i+3) {

            // Başlangıçta her hissenin grup değeri boş

            String grupDegeri = "";

            // Yüzler basamağı 0 ise yüz ifadesi eklemiyoruz

            if (!lira.substring(i,i+1).equals( "0"))
            {
                // Yüzler basamağındaki ifadenin yüz karşılığını alıyoruz

                grupDegeri = grupDegeri + birler[ new Integer(lira.substring(i,i+1))]  + " YUZ";
            }

            // Eğer gruba denk gelen basamak değerimiz BIR YUZ ise sadece YUZ ifadesini gösterelim

            if (grupDegeri.equals( " BIR YUZ"))
                grupDegeri = " YUZ";

            // Onlar dizisinden onlar basamağının karşılığını ekler

            grupDegeri = grupDegeri + onlar[new Integer(lira.substring(i+1,i+2))];

            // Birler dizisinden birler basamağının karşılığını ekler

            grupDegeri = grupDegeri + birler[new Integer(lira.substring(i+2,i+3))];

            // Ekleme işlemi bittikten sonra ilgili grubun basamağı için haneleri
            // bin yada milyon gibi bir çarpanla çarpmadan geçemeyiz.

            // Önden gelme bir sayı yok ise çarpma kısmına da girmeyiz

            if (!grupDegeri.equals( ""))
                grupDegeri = grupDegeri + binler[i/3];

            // Eğer değer BIR BIN ise sadece BIN yazalım

            if (grupDegeri.equals( " BIR BIN"))
                grupDegeri = " BIN";

            // Oluşturduğumuz grup deperini sürekli yazının üzerine ekleyecek şekilde
            // Tekrarlayan yapı bitene kadar geri besleme yapalım

            yazi = yazi + grupDegeri;

        }

        // Herhangi bir sayı var ise yanına TL ekleyelim

        if (!yazi.isEmpty())
            yazi = yazi + " TL ";

        // Kuruş değeri 2 basamaklıdır,

        // dolayısıyla lira değişkenindekine benzer başına sıfır koyma işlemlerine girmiyoruz

        // Kuruş ifadesi eklenip eklenmediğini anlamak için

        // mevcut uzunluğu saklıyoruz

        int  yaziUzunlugu= yazi.length();

        // Zero digits add nothing, so the length check below can tell whether any cent words were
        // written.
        if (!kurus.substring(0,1).equals( "0"))
            yazi = yazi + onlar[new Integer(kurus.substring(0,1))];

        if (!kurus.substring(1,2).equals( "0"))
            yazi = yazi + birler[new Integer(kurus.substring(1,2))];

        // If no cent words were added, " SIFIR Kr." is used instead. Example 3.00 gives " Uc TL
        // SIFIR Kr.".
        if (yazi.length() > yaziUzunlugu)
            yazi = yazi + " Kr.";

        else
            yazi = yazi + " SIFIR Kr.";

        if (tutarNegatifMi)
            yazi="Eksi "+yazi;

        return yazi;


    }
    /**
     * Formats the current time with the given pattern in the default locale and time zone.
     */
    public static String getSqlTime(){
        java.util.Date currentdate = new java.util.Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyMMdd HH:mm:ss");
        String datetime = formatter.format(currentdate);
        return datetime;
    }


    /**
     * Positions 0-5 map to the debt types in the order shown. Any other index returns null, so
     * callers must handle null.
     */
    public  static ClientDebt.DebtTypes GetDebtTypesByIndex(int index)
    {
        ClientDebt.DebtTypes debtTypes=null;
        switch (index)
        {
            case 0:
                debtTypes= ClientDebt.DebtTypes.Sale;
                break;
            case 1:
                debtTypes= ClientDebt.DebtTypes.Arrival;
                break;
            case 2:
                debtTypes= ClientDebt.DebtTypes.Cash;
                break;
            case 3:
                debtTypes= ClientDebt.DebtTypes.Recieve;
                break;
            case 4:
                debtTypes= ClientDebt.DebtTypes.Bank;
                break;
            case 5:
                debtTypes=ClientDebt.DebtTypes.Debt;
                break;
        }
        return debtTypes;
    }

    /**
     * Compares the current epoch milliseconds with the value saved under "openedDate". If nothing
     * was saved, the default is 0, so the check always fires. The limit is 6 hours, which is
     * 21,600,000 ms. The current time is formatted and then parsed again with the same pattern, so
     * both values are local-time epoch milliseconds. Confirming the dialog sets result code 5 and
     * finishes the activity, which lets the caller react.
     */
    public static void checkOpenedDateExpired(final Activity context)
    {
       final long epochDate= Utils.convertEpochDate(Utils.getCurrentDateAsFormat("yyyy-MM-dd HH:mm:ss"),"");
       final long openedDateEpoch= PreferenceHelper.GetLongPreference(context,"openedDate",0);
        if(epochDate- openedDateEpoch >(1000L *60*60*6)){
            DialogHelper.showMessageWithButtonAsync(context,context.getString(R.string.warning),context.getString(R.string.opened_date_is_expired),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    context.setResult(5);
                    context.finish();
                }
            });
        }
    }

    /**
     * The string must hold epoch milliseconds. Long.parseLong throws NumberFormatException for
     * null or non-numeric text.
     */
    public static Date ConvertToDate(String date)
    {
        Date expiry = new Date(Long.parseLong(date));
        return  expiry;
    }


    /**
     * The index comes from the stored Configuration. Unknown values fall back to AZN, the same as
     * index 0.
     */
    public static String getCurrencyAsString(Context context)
    {
        String currency="";
        int index=Configuration.Factory(context).getCurrency();
        switch (index)
        {
            case 0:
                currency="AZN";
                break;
            case 1:
                currency="USD";
                break;
            case 2:
                currency="TL";
                break;
            case 3:
                currency="Rubl";
                break;
            case 4:
                currency="SOM";
                break;
            default:
                currency="AZN";
                break;
        }

        return currency;
    }


    /**
     * Opens turn-by-turn navigation in the Google Maps package only. If that app is missing,
     * startActivity throws, the exception is swallowed, and nothing happens.
     */
    public static void showLocationOnGoogleMap(Activity context, String location){
        try{
            Uri gmmIntentUri = Uri.parse("google.navigation:q="+location);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            context.startActivity(mapIntent);
        }catch (Exception ex){

        }

    }

    /**
     * A null or empty format falls back to "yyyy-MM-dd HH:mm:ss". When parsing fails, the stack
     * trace is printed and 0 is returned, so callers cannot tell a failure apart from the epoch
     * itself.
     */
    public static long convertEpochDate(String dateString, String format){
        if(format==null || format.equals("")) format="yyyy-MM-dd HH:mm:ss";
        DateFormat df = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = df.parse(dateString);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Uses the same default format as convertEpochDate, but returns null instead of 0 when the
     * text cannot be parsed.
     */
    public static Date GetFormatedDate(String dateString, String format){
       Date date=null;
        if(format==null || format.equals("")) format="yyyy-MM-dd HH:mm:ss";
        DateFormat df = new SimpleDateFormat(format);

        try {
            date = df.parse(dateString);
            df.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * Applies the lower-cased language code as the locale of this Resources object. Views that are
     * already inflated keep their old text until the activity is recreated.
     */
    public static void updateResources(Activity context, String language) {

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        // Reads EntryActivity.apiVersion rather than Build.VERSION, so that field must be set
        // before this is called. Older API levels assign the locale field directly.
        if(EntryActivity.apiVersion>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            conf.setLocale(new Locale(language.toLowerCase()));
        }else{
            conf.locale = new Locale(language.toLowerCase());
        }

        res.updateConfiguration(conf, dm);
    }


    /**
     * An unknown index resolves to Azerbaijani. With refresh set, the activity is recreated so
     * that all strings reload in the new locale.
     */
    public static void ChangeLanguage(Activity context,byte index, boolean refresh){
        Language languageClass= GetLanguageCodeByIndex(context,index);
        Utils.updateResources(context, languageClass.getCode());
        if(refresh)
            context.recreate();
    }


    /**
     * Scales by 10^decimal, rounds half up, and scales back. Example Round(1.26f, 1): 12.6 rounds
     * to 13, which gives 1.3. Math.round(float) returns an int, so scaled values beyond the int
     * range saturate. A negative decimal throws.
     */
    public static float Round(float d, int decimal) {


        if (decimal < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, decimal);
        d = d * factor;
        long tmp = Math.round(d);
        return (float) tmp / factor;

    }

    /**
     * Works the same way as the float version, but Math.round(double) returns a long, so
     * saturation happens only at the long range.
     */
    public static double Round(double d, int decimal) {


        if (decimal < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, decimal);
        d = d * factor;
        long tmp = Math.round(d);
        return (double) tmp / factor;

    }

    /**
     * Indices 0-3 give the codes az, ru, en and tr with their localized names. The default case
     * also gives az but keeps the caller's index.
     */
    public static Language GetLanguageCodeByIndex(Context context, int index) {
        Language language = null;

        switch (index) {
            case 0:
                language = new Language("az", context.getString(R.string.az_lang), index);
                break;
            case 1:
                language = new Language("ru", context.getString(R.string.ru_lang), index);
                break;
            case 2:
                language = new Language("en", context.getString(R.string.en_lang), index);
                break;
            case 3:
                language = new Language("tr", context.getString(R.string.tr_lang), index);
                break;
            default:
                language = new Language("az", context.getString(R.string.az_lang), index);
                break;
        }

        return language;
    }

    /**
     * Null or empty input comes back unchanged. Otherwise exactly one trailing character is
     * dropped.
     */
    public static String RemoveLastChar(String data){
        if (data != null && data.length() > 0) {
            data = data.substring(0, data.length() - 1);
        }
        return data;
    }

    /**
     * Both branches parse with Float.parseFloat, which throws NumberFormatException on non-numeric
     * text.
     */
    public static float CheckFloat(String data) {
        float value;

        String[] splittingData = data.split(".");

        if (splittingData.length == 1)
            value = Float.parseFloat(splittingData[0]);
        else
            value = Float.parseFloat(data);
        return value;

    }

    /**
     * Null becomes "0". Commas become dots so that Float.parseFloat accepts them, e.g. "3,5"
     * becomes "3.5".
     */
    public static String ReplaceFloatSymbol(String value) {
        if (value == null)
            return  "0";

        value = value.replace(',', '.');
        return value;
    }


    /**
     * Indices 0-6 map to the modules in the order shown. Any other index returns null.
     */
    public static Constants.Modules GetModules(int index){
        Constants.Modules module=null;

        switch (index){
            case 0:
                module = Constants.Modules.Sale;
                break;
            case 1:
                module= Constants.Modules.Order;
                break;

            case 2:
                module= Constants.Modules.Arrival;
                break;

            case 3:
                module= Constants.Modules.Cash;
                break;

            case 4:
                module= Constants.Modules.Move;
                break;

            case 5:
                module= Constants.Modules.Visit;
                break;
            case 6:
                module= Constants.Modules.Counting;
                break;
        }

        return module;
    }

    /**
     * The numbering starts at 1: values 1-4 give Comment1 to Comment4, while 0 and any other value
     * give null.
     */
    public static Constants.CommentTypes GetCommentTypes(int index){
        Constants.CommentTypes commentType=null;
        switch (index){
                case 1:
                    commentType= Constants.CommentTypes.Comment1;
                    break;
                case 2:
                    commentType= Constants.CommentTypes.Comment2;
                    break;
                case 3:
                    commentType= Constants.CommentTypes.Comment3;
                    break;
                case 4:
                    commentType= Constants.CommentTypes.Comment4;
                    break;
            }
            return commentType;
    }

    /**
     * Uses the default locale and time zone, matching the parsing done in convertEpochDate.
     */
    public static String getCurrentDateAsFormat(String format){
        String returnValue="";
        SimpleDateFormat format1 = new SimpleDateFormat(format);
        java.util.Date d1=new java.util.Date();
        returnValue=format1.format(d1);
        return returnValue;
    }


    public static Date GetCurrentDate(){
       return new java.util.Date();
    }
    /**
     * Adds the given number of months to now, and a negative count goes back. Calendar clamps the
     * day, so Jan 31 plus 1 gives the last day of February.
     */
    public static String addValuesToDate(String format, int month){

        String returnValue="";
        java.util.Date currentDate=new Date();
        java.util.Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        c.add(Calendar.MONTH, month);

        Date newDate=c.getTime();
        returnValue=getDateAsFormat(newDate,format);

        return returnValue;
    }

    public static String getDateAsFormat(Date date, String format){
        String returnValue="";
        SimpleDateFormat format1 = new SimpleDateFormat(format);
        returnValue=format1.format(date);
        return  returnValue;
    }

    /**
     * Only null or "" count as empty. A string of spaces does not.
     */
    public static boolean stringIsNullOrEmpty(String value){
        return value==null || value.equals("");
    }

    /**
     * Any status not listed falls back to the "new" label.
     */
    public static String getStatusNameByLocalization(Context context,Constants.Statuses status){
        String statusName="";
        switch (status){
            case New:
                statusName=context.getString(R.string.neww);
                break;
            case Cancelled:
                statusName=context.getString(R.string.Cancelled);
                break;
            case Edited:
                statusName=context.getString(R.string.edited);
                break;
            case Printed:
                statusName=context.getString(R.string.printed);
                break;
            case Readonly:
                statusName=context.getString(R.string.readonly);
                break;
            case FromSystem:
                statusName=context.getString(R.string.from_system);
                break;
                default:
                statusName=context.getString(R.string.neww);
            break;
        }
        return statusName;
    }




    /**
     * FromSystem, Readonly and Printed count as read-only. New, Cancelled and Edited do not.
     */
    public static boolean isReadOnlyStatus(Constants.Statuses status){
        if(status== Constants.Statuses.FromSystem || status== Constants.Statuses.Readonly || status== Constants.Statuses.Printed)
            return  true;
        return false;
    }


    /**
     * Replaces the listed Azerbaijani/Turkish letters with ASCII look-alikes. Other non-ASCII
     * characters are kept, and null input throws.
     */
    public static String ChangeSymbolUnicode(String str){
        return  str.replace("Ə", "E").replace("ə", "e").replace("ı", "i").replace("İ", "I").replace("Ö", "O").replace("ö", "o").replace("ğ", "g").replace("Ğ", "G").replace("ş", "s").replace("Ş", "S").replace("ç", "c").replace("Ç", "C");
    }



    public static UUID GetRandomGuid(){
         UUID uuid = UUID.randomUUID();
        return uuid;
    }


    /**
     * Requests the license for EntryActivity.phoneImei and falls back to the second URL when the
     * first reply is empty. A reply whose first five characters are "false" yields "". Any
     * exception, such as a reply shorter than five characters or one without '#', also leaves "".
     */
    public static String GetLisenceFile(Context context){
        String returnValue="";
        try{
            String text= HttpManager.BaseRequestParseString(context,"",ApiDestination.getDownLoadLicenseUrl(EntryActivity.phoneImei));
            String code="";
            if(stringIsNullOrEmpty(text)){

                text= HttpManager.BaseRequestParseString(context,"",ApiDestination.getDownLoadLicenseUrl2(EntryActivity.phoneImei));
            }
            if(!stringIsNullOrEmpty(text)){
                code=text.substring(0,5);
            }

            if(!stringIsNullOrEmpty(code) && !code.equals("false")){
                // Example: the reply "true#abc" has the code "true#", which is not "false", so
                // "abc" is returned.
                returnValue=text.split("#")[1];
            }

        }catch (Exception ex){

        }
        return returnValue;
    }


    /**
     * From Android 9 the id is read from a file, while earlier versions ask TelephonyManager. A
     * null, empty or "unknown" result falls back to Build.SERIAL. Any exception, such as a missing
     * permission, returns "".
     */
    public static String GetPhoneImei(Activity context){
        String returnValue="";
        try{
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(moreThanApi()){
                returnValue= FileManager.readAllToEnd1("/mplus_1/phoneImei.txt");
            }else {
                returnValue= telManager.getDeviceId();
            }
            if (returnValue==null || returnValue.isEmpty() || returnValue.equals("unknown")) {
                returnValue = Build.SERIAL;
            }
        }catch (Exception ex){
            returnValue="";
        }
        return returnValue;
    }

    /**
     * True from API 28 (Android 9) onward.
     */
    public static boolean moreThanApi(){
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.P;
    }

    /**
     * Strips every double quote from the stored key, so a key saved as "\"abc\"" is returned as
     * abc.
     */
    public static String GetAuthorizationKey(Context context){
        return  PreferenceHelper.getStringPreference(context,"authorizationKey","").replace("\"","");
    }


    /**
     * Each '.' is treated as bit 1 and each ' ' as bit 0. Every eight characters are read as one
     * byte, with the most significant bit first, and become a char; any leftover characters are
     * ignored. The decoded text is split on a fixed separator. The first part, with each char
     * shifted down by 5, becomes the device id. The second part, shifted down by 6, becomes the
     * company.
     */
    public static License GetLicenseModel(String alltext){
        License license=null;
        String decodingtext = "";
        String company = "";
        String deviceId = "";

        // The replacements run before the emptiness check, and empty text stays empty, so it still
        // returns null.
        alltext=alltext.replace(".","1");
        alltext=alltext.replace(" ","0");

        if(stringIsNullOrEmpty(alltext))
        {
            return null;
        }
        else
        {
            // Bit weights for positions 0-7. Example: "01000001" gives 64 + 1 = 65, which is 'A'.
            int[] hasiller = {128, 64,32,16,8, 4, 2, 1};

            for (int i = 0; i < alltext.length() / 8; i++)
            {
                String text = alltext.substring(i*8, (i+1)*8);

                int cem = 0;

                for (int j = 0; j < text.length(); j++)
                {
                    String sub = text.substring(j,j+1);

                    cem = cem + new Integer(sub) * hasiller[j];
                }

                char ch= (char)cem;
                decodingtext = decodingtext + ch;

            }

            // String.split treats this separator as a regular expression. If it is absent, reading
            // subs[1] below throws.
            String[] subs = decodingtext.split("f]fdswnjfw.csnawk/.");


            for (int j = 0; j < subs[0].length(); j++)

            {

                char[] stringArray = subs[0].toCharArray();

                int index = stringArray[j];

                // Example: 'F' (70) minus 5 gives 'A' (65).
                char yeni =(char) (index-5);

                deviceId = deviceId + yeni;
            }

            for (int j = 0; j < subs[1].length(); j++)

            {

                char[] stringArray = subs[1].toCharArray();

                int index = stringArray[j];

                char yeni =(char) (index-6);

                company = company + yeni;
            }

            license=new License(company,deviceId);
        }
        return license;
    }

    /**
     * Kitkat and earlier get the older dialog style. Newer versions get the default MPlus dialog
     * theme.
     */
    public static int GetLayoutByApi(){
        int lastLayout= R.style.MPlusDialogTheme;
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT){
            lastLayout= R.style.MPlusDialogThemeOld;
        }
        return lastLayout;
    }

    /**
     * Returns 1-366 using the default time zone.
     */
    public static int getDayOfYear(){
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * From API 21 the task is finished and also removed from the recent-apps list. Kitkat and
     * earlier only finish the activity.
     */
    public static void finishByApi(Activity activity){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            activity.finish();
        else
            activity.finishAndRemoveTask();
    }

    /**
     * Decodes the stored license and copies its company name into EntryActivity.company even when
     * the device does not match. The result is true only if the decoded device id equals imei. An
     * empty stored license decodes to null and returns false.
     */
    public static boolean CheckLicense(Context context, String imei){
        boolean check=false;
        String text= PreferenceHelper.getStringPreference(context,"license","");
        Integer.parseInt(PreferenceHelper.getStringPreference(context,"licenseDay","0"));
        License license=GetLicenseModel(text);
        if(license!=null){
            EntryActivity.company=license.getCompanyName();
            if(license.getImei().equals(imei)){
                check=true;
            }
        }
        return  check;
    }

    /**
     * Drops the file's final character. An empty result makes substring(0, -1) throw.
     */
    public static  String getBaseSettingFromFile() {
        String allText= FileManager.readAllToEnd("/mplus_1/settings.txt");
        return  allText.substring(0,allText.length()-1); //remove last char
    }
}
