/*
 * Loads downloaded JSON data sets into the app's local store, with one public static method per
 * data set. Most table loaders first empty their table, then walk the JSON array element by
 * element, build a model object from short keys, save it, and update the progress dialog. Each
 * progress update appends a running "(n/total)" count to the message the dialog held when the call
 * began. Most table loaders end with a short blocking pause through Sleep. Cash cards, reports and
 * system data are instead kept as raw JSON text in preferences. insertProducts also rebuilds
 * product groups from the order of its rows and then asks Configuration to check the product
 * count.
 */
package com.qualezo.msoft.mplussf.API;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ParseException;

import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.JsonHelper;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Campaign;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Client.ClientDebt;
import com.qualezo.msoft.mplussf.Models.Client.DeliveryAddress;
import com.qualezo.msoft.mplussf.Models.Comment;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.DocumentGuid;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.Models.PriceType;
import com.qualezo.msoft.mplussf.Models.PrintFormat;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.Product.ProductBarcode;
import com.qualezo.msoft.mplussf.Models.Product.ProductCategory;
import com.qualezo.msoft.mplussf.Models.Product.ProductGroup;
import com.qualezo.msoft.mplussf.Models.Question.QuestionVariant;
import com.qualezo.msoft.mplussf.Models.Question.Questions;
import com.qualezo.msoft.mplussf.Models.RefPayment;
import com.qualezo.msoft.mplussf.Models.SaleCase;
import com.qualezo.msoft.mplussf.Models.WareHouse.MoveWareHouse;
import com.qualezo.msoft.mplussf.Models.WareHouse.WareHouses;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.CampaignRepository;
import com.qualezo.msoft.mplussf.Repositories.CashRepository;
import com.qualezo.msoft.mplussf.Repositories.ClientDebtRepository;
import com.qualezo.msoft.mplussf.Repositories.ClientRepository;
import com.qualezo.msoft.mplussf.Repositories.CommentRepository;
import com.qualezo.msoft.mplussf.Repositories.DocumentGuidRepository;
import com.qualezo.msoft.mplussf.Repositories.MoveWareHouseRepository;
import com.qualezo.msoft.mplussf.Repositories.PackageRepository;
import com.qualezo.msoft.mplussf.Repositories.PaymentRepository;
import com.qualezo.msoft.mplussf.Repositories.PriceTypeRepository;
import com.qualezo.msoft.mplussf.Repositories.PrintRepository;
import com.qualezo.msoft.mplussf.Repositories.ProductBarcodeRepository;
import com.qualezo.msoft.mplussf.Repositories.ProductCategoryRepository;
import com.qualezo.msoft.mplussf.Repositories.ProductGroupRepository;
import com.qualezo.msoft.mplussf.Repositories.ProductRepository;
import com.qualezo.msoft.mplussf.Repositories.SaleCaseRepository;
import com.qualezo.msoft.mplussf.Repositories.WareHouseRepository;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields and no shared state between calls. Each method builds its own repository and
 * reads its dialog base message afresh, so the methods can be called in any order. Every loader
 * that touches a dialog blocks the calling thread while it saves rows and sleeps.
 */
public class DataInserter {


    /**
     * Adds one MoveWareHouse per element and does not clear earlier rows first, so calling it
     * twice with the same array stores each entry twice. A missing "id" or "nm" key throws
     * JSONException, and rows saved before that element stay stored.
     */
    public static void insertMoveWareHouses(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        MoveWareHouseRepository repository = new MoveWareHouseRepository();
        // The total is read once for the progress text. For example, with 5 elements the first
        // update shows "(1/5)" and the last shows "(5/5)".
        int countDocs = jsonArray.length();
        // The dialog's message is captured once, before the loop. Each update is this base plus
        // one new line, so progress lines replace each other instead of piling up.
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            String code = jsonObj.getString("id");
            String name = jsonObj.getString("nm");
            // "tp" is optional; when it is absent, the text "0" is handed to
            // MoveWareHouse.GetWareHouseType, which maps it to a warehouse type.
            String type = JsonHelper.getJsonString(jsonObj, "tp", "0");

            // Unlike the other loaders, the progress text is set before the row is added, so the
            // count can show an element whose save has not yet run.
            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + context.getString(R.string.move_warehouse_downloading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");

            MoveWareHouse wareHouses = new MoveWareHouse(code, name, MoveWareHouse.GetWareHouseType(type));
            repository.add(wareHouses);
        }
        // Sleep blocks for 100 ms after the last row and before returning.
        Sleep(100);
    }


    /**
     * Replaces the whole warehouse table. Elements use the long keys "code" and "name", not the
     * short keys used by most other sets.
     */
    public static void insertWareHouses(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        WareHouseRepository repository = new WareHouseRepository();
        // The table is emptied before any element is read. If parsing fails partway, only the rows
        // saved before the failure remain.
        repository.removeAll();
        int countDocs = jsonArray.length();
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            String code = jsonObj.getString("code");
            String name = jsonObj.getString("name");
            WareHouses wareHouses = new WareHouses(code, name);
            repository.add(wareHouses);

            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + context.getString(R.string.main_warehouse_downloading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);

    }

    /**
     * Blocks the current thread for the given number of milliseconds. Any exception thrown by
     * Thread.sleep, including interruption, is caught and dropped, so callers always continue
     * normally.
     */
    private static void Sleep(int san) {
        try {
            Thread.sleep(san);
        } catch (Exception ex) {

        }
    }


    /**
     * Replaces the package table. The quantity "q" and the price and discount fields "p" and "d"
     * are required numeric strings.
     */
    public static void insertPackage(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        PackageRepository packageRepository = new PackageRepository();
        packageRepository.removeAll();
        int countDocs = jsonArray.length();
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            String nm = jsonObj.getString("nm");
            String pc = jsonObj.getString("pc");
            // Each number is passed through Utils.ReplaceFloatSymbol before Float.parseFloat. Text
            // that still does not parse throws NumberFormatException, which the method does not
            // declare. It escapes after the table has been cleared and after earlier elements were
            // saved.
            Float q = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObj.getString("q")));
            Float p = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObj.getString("p")));
            Float d = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObj.getString("d")));
            // The type is written fully qualified because, without an import, the simple name
            // Package refers to java.lang.Package.
            com.qualezo.msoft.mplussf.Models.Product.Package aPackage = new com.qualezo.msoft.mplussf.Models.Product.Package(pc, nm, q, p, d);
            packageRepository.add(aPackage);
            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + context.getString(R.string.package_downloading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);
    }


    /**
     * Unlike its siblings, this method takes the raw response text and parses it itself. Text that
     * is not a JSON array throws JSONException after the print formats have already been removed.
     */
    public static void InsertPrintFormats(String content, Activity context, ProgressDialog dialog) throws JSONException {
        PrintRepository printRepository = new PrintRepository();
        printRepository.RemoveAll();

        JSONArray jsonArray = new JSONArray(content);
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        // A separate counter holds the one-based count shown in the progress text. It always
        // equals j + 1 after the increment below.
        int i = 0;
        int countDocs = jsonArray.length();
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject jsonObj = jsonArray.getJSONObject(j);
            String title = jsonObj.getString("title");
            String string_content = jsonObj.getString("content");
            // "module" arrives as text and must fit a byte (-128 to 127); anything else throws
            // NumberFormatException. The byte is then mapped to a Constants.Modules value by
            // Utils.GetModules.
            byte module = Byte.parseByte(jsonObj.getString("module"));
            Constants.Modules modules = Utils.GetModules(module);
            PrintFormat printFormat = new PrintFormat(title, string_content, modules);
            // Saved directly through the model's own save() rather than through the repository
            // that cleared the table.
            printFormat.save();

            i++;
            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + context.getString(R.string.print_formats_downloading) + " (" + String.valueOf(i) + "/" + String.valueOf(countDocs) + ")");
        }
        // This loader pauses for 1000 ms, ten times longer than the 100 ms used elsewhere.
        Sleep(1000);
    }


    /**
     * Replaces the stored document GUIDs, one row per element from key "i", in array order.
     */
    public static void insertDocumentGuid(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        DocumentGuidRepository documentGuidRepository = new DocumentGuidRepository();
        documentGuidRepository.RemoveAll();
        int countDocs = jsonArray.length();
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            String guid = jsonObj.getString("i");
            DocumentGuid documentGuid = new DocumentGuid(guid);
            documentGuid.save();
            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + context.getString(R.string.document_guid_loading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);
    }

    /**
     * Replaces all delivery addresses. The caller supplies the progress label text, so no string
     * resource is used here.
     */
    public static void insertDeliveryAddresses(JSONArray jsonArray, Activity context, ProgressDialog dialog, String progressLabel) throws JSONException {
        // Clears the table through Sugar's static deleteAll, with no repository in between.
        DeliveryAddress.deleteAll(DeliveryAddress.class);
        int countDocs = jsonArray.length();
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            String code = jsonObj.getString("c");
            String cliendCode = jsonObj.getString("cc");
            String name = jsonObj.getString("n");
            // Each address takes a fresh local id from SugarManager under the "DeliveryAddresses"
            // key, one per saved row.
            long id = SugarManager.GetId(context, "DeliveryAddresses");
            DeliveryAddress deliveryAddress = new DeliveryAddress(id, code, cliendCode, name);
            deliveryAddress.save();
            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + progressLabel + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);

    }

    /**
     * This method clears nothing and ends without a pause, so each call adds invoices under the
     * given trCode. progressLabel is shown in place of a string resource.
     */
    public static void insertinvoicedocs(JSONArray jsonArray, Activity context, short trCode, ProgressDialog dialog, String progressLabel) throws JSONException {
        int countDocs = jsonArray.length();
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObj = jsonArray.getJSONObject(i);
            float total = Utils.CheckFloat(jsonObj.getString("t"));
            // The "T" separator of an ISO-style timestamp is replaced with a space, giving "date
            // time" text before Utils.GetFormatedDate parses it with an empty pattern argument.
            String date = jsonObj.getString("d").replace("T", " ");
            Date d = Utils.GetFormatedDate(date, "");
            String clientCode = jsonObj.getString("cc");
            // "cid" must be a number or numeric text, or getLong throws JSONException. The text
            // form "cc" is kept separately as the client code.
            long clientId = jsonObj.getLong("cid");
            float discount = Utils.CheckFloat(jsonObj.getString("dsc"));
            String comment1 = jsonObj.getString("c1");
            String comment3 = jsonObj.getString("c3");
            String comment4 = jsonObj.getString("c4");
            String payment = jsonObj.getString("p");
            String clientCustomCode = jsonObj.getString("dc");
            String repNo = jsonObj.getString("w");
            String shipment = jsonObj.getString("l");
            String deliveryAddress = jsonObj.getString("da");
            // "tdd" is optional, and total is passed as its default, so a missing value reuses the
            // invoice total.
            float totalDiscountedDescriptor = JsonHelper.getJsonFloat(jsonObj, "tdd", total);
            // The invoice id is taken from SugarManager under the "Invoices" key before the row
            // exists. Its lines use the same id to point back to this header.
            long id = SugarManager.GetId(context, "Invoices");

            // The parsed date is passed twice. Payment "IN" is stored as "0" and any other text,
            // including an empty one, as "1". The zero-based position i is passed as text, and
            // every row is marked Constants.Statuses.FromSystem with InvoiceType Standart.
            Invoice st = new Invoice(
                    id,
                    Constants.InvoiceType.Standart,
                    String.valueOf(i),
                    trCode,
                    d,
                    clientId,
                    discount,
                    0,
                    totalDiscountedDescriptor,
                    total,
                    (short) 1,
                    "",
                    comment1,
                    (payment.equals("IN") ? "0" : "1"),
                    d,
                    repNo,
                    "",
                    shipment,
                    0,
                    deliveryAddress,
                    comment3,
                    comment4,
                    clientCode,
                    clientCustomCode,
                    Constants.Statuses.FromSystem,
                    false,
                    false,
                    false, "",
                    false);

            // The header is saved before its lines are read. If a line fails to parse, the header
            // stays stored with only the lines saved so far.
            st.save();

            // "ln" is required, and an invoice with an empty array is saved with no lines.
            JSONArray productArray = jsonObj.getJSONArray("ln");
            for (int k = 0; k < productArray.length(); k++) {
                JSONObject productObj = productArray.getJSONObject(k);

                float a = Utils.CheckFloat(productObj.getString("a"));
                String productCode = productObj.getString("pc");
                long productPriceId = productObj.getLong("pid");
                float p = Utils.CheckFloat(productObj.getString("p"));
                // "l" must be short-range integer text; values outside -32768 to 32767 throw
                // NumberFormatException.
                short l = Short.parseShort(productObj.getString("l"));
                float d1 = Utils.CheckFloat(productObj.getString("d"));
                // Only the first discount "d" is required. "d2" to "d6" fall back to 0 when
                // absent.
                float d2 = JsonHelper.getJsonFloat(productObj, "d2", 0);
                float d3 = JsonHelper.getJsonFloat(productObj, "d3", 0);
                float d4 = JsonHelper.getJsonFloat(productObj, "d4", 0);
                float d5 = JsonHelper.getJsonFloat(productObj, "d5", 0);
                float d6 = JsonHelper.getJsonFloat(productObj, "d6", 0);

                float v = Utils.CheckFloat(productObj.getString("v"));
                // Each line takes its own id from SugarManager under the "STLINE" key, separate
                // from the invoice sequence.
                long lineId = SugarManager.GetId(context, "STLINE");
                // The header id links the line to its invoice, the line number is k + 1 starting
                // at 1, and the line sum is computed here rather than read. For example, a = 3 and
                // p = 2.5 give 7.5.
                InvoiceLine stLine = new InvoiceLine(
                        lineId,
                        productPriceId,
                        productCode,
                        "",
                        l,
                        trCode,
                        d,
                        id,
                        (short) (k + 1),
                        a,
                        d1,
                        p,
                        a * p,
                        (short) 1,
                        0,
                        v,
                        "",
                        0,
                        "",
                        d2,
                        d3,
                        d4,
                        d5,
                        d6,
                        0);
                stLine.save();
            }
            // Progress advances once per invoice, after all of its lines are saved, so a large
            // invoice keeps the count still until it finishes.
            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + progressLabel + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }

    }


    /**
     * Cash documents are cleared through removeByGuid, not removeAll, before loading. Every
     * element uses the long key names such as "clientId" and "sum".
     */
    public static void insertCashDocs(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        CashRepository cashRepository = new CashRepository();
        cashRepository.removeByGuid();
        int countDocs = jsonArray.length();
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            // The local id is drawn before the element is parsed, so a parse failure leaves that
            // id used but not saved.
            long id = SugarManager.GetId(context, "CASHES");
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Same "T"-to-space conversion as invoices before Utils.GetFormatedDate parses it.
            String date = jsonObject.getString("date").replace("T", " ");
            String description = jsonObject.getString("description");
            String comment = jsonObject.getString("comment");
            long clientId = jsonObject.getLong("clientId");
            String clientCode = jsonObject.getString("clientCode");
            String agentCode = jsonObject.getString("agentCode");
            float sum = Utils.CheckFloat(jsonObject.getString("sum"));
            String cashCode = jsonObject.getString("cashCode");
            Date d = Utils.GetFormatedDate(date, "");
            // The "comment" value fills two constructor slots, and each row is tagged
            // Constants.Statuses.FromSystem.
            Cash cash = new Cash(id,
                    "",
                    sum,
                    clientId,
                    0,
                    false,
                    comment,
                    comment,
                    cashCode,
                    d,
                    "",
                    description,
                    Constants.Statuses.FromSystem,
                    clientCode);
            cash.save();
            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + context.getString(R.string.cash_docs_loading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);

    }


    /**
     * Replaces all campaigns. Unlike invoices and questions, the server "id" is stored as the
     * campaign id, so no local SugarManager id is drawn.
     */
    public static void insertCampaigns(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        CampaignRepository campaignRepository = new CampaignRepository();
        campaignRepository.removeAll();
        int countDocs = jsonArray.length();
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String type = jsonObject.getString("tp");
            String code = jsonObject.getString("cd");
            // "cf1" and "cf2" go through ReplaceFloatSymbol and Float.parseFloat, while "min" and
            // "max" use Utils.CheckFloat. A bad cf value throws NumberFormatException.
            Float cf1 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("cf1")));
            Float cf2 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("cf2")));
            String pid = jsonObject.getString("pid");
            String filterPlc = jsonObject.getString("fpl");
            String text1 = jsonObject.getString("t1");
            String text2 = jsonObject.getString("t2");
            String clientCode = jsonObject.getString("cc");
            long id = jsonObject.getLong("id");
            float min = Utils.CheckFloat(jsonObject.getString("min"));
            float max = Utils.CheckFloat(jsonObject.getString("max"));
            // "md" is kept as raw text and handed to the Campaign model without further parsing
            // here.
            String multipleData = jsonObject.getString("md");
            Campaign campaign = new Campaign(type, code, cf1, cf2, pid, filterPlc, text1, text2, clientCode, id, min, max, multipleData);
            campaignRepository.add(campaign);

            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + context.getString(R.string.campaigns_downloading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);
    }


    /**
     * Replaces all sale cases. Each one carries two numeric ids ("pd", "c") and two float values
     * ("p", "d").
     */
    public static void insertSaleCases(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        SaleCaseRepository saleCaseRepository = new SaleCaseRepository();
        saleCaseRepository.removeAll();
        int countDocs = jsonArray.length();
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            // getLong accepts a JSON number or numeric text; other text throws JSONException.
            long pd = jsonObj.getLong("pd");
            long c = jsonObj.getLong("c");
            float p = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObj.getString("p")));
            float d = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObj.getString("d")));
            SaleCase salecase = new SaleCase(pd, c, p, d);
            saleCaseRepository.add(salecase);
            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + context.getString(R.string.salecases_downloading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);

    }


    /**
     * android.net.ParseException is unchecked, so declaring it does not force callers to catch it.
     */
    public static void insertClientDebts(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException, ParseException {
        ClientDebtRepository repository = new ClientDebtRepository();

        repository.removeAll();
        int countDocs = jsonArray.length();
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            String dn = jsonObj.getString("dn");
            long c = jsonObj.getLong("c");
            float s = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObj.getString("s")));
            String originalDate = jsonObj.getString("d");
            // The "T" separator is turned into a space before Utils.GetFormatedDate parses the
            // debt date.
            originalDate = originalDate.replace("T", " ");
            Date d = Utils.GetFormatedDate(originalDate, "");
            // The integer "t" is turned into a ClientDebt.DebtTypes value by position, through
            // Utils.GetDebtTypesByIndex.
            Integer t = jsonObj.getInt("t");
            ClientDebt.DebtTypes debteType = Utils.GetDebtTypesByIndex(t);
            ClientDebt debt = new ClientDebt(dn, c, s, d, debteType);
            repository.add(debt);
            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + context.getString(R.string.client_debts_downloading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);

    }

    /**
     * Replaces price types. Each one pairs a "name" with an integer "type" index.
     */
    public static void insertPriceTypes(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        PriceTypeRepository priceTypeRepository = new PriceTypeRepository();
        priceTypeRepository.RemoveAll();
        int countDocs = jsonArray.length();
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            String name = jsonObj.getString("name");
            int index = jsonObj.getInt("type");
            PriceType ptype = new PriceType(name, index);
            priceTypeRepository.Add(ptype);
            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + context.getString(R.string.pricetypes_downloading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);

    }

    /**
     * Replaces comments. "type", "index" and "module" must each fit a byte. Type and module are
     * mapped to enum values through Utils before the Comment is built.
     */
    public static void insertComments(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        CommentRepository commentRepository = new CommentRepository();
        commentRepository.RemoveAll();
        int countDocs = jsonArray.length();
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String commentText = jsonObject.getString("name");
            // Byte.parseByte accepts only -128 to 127; for example "200" throws
            // NumberFormatException.
            byte type = Byte.parseByte(jsonObject.getString("type"));
            byte index = Byte.parseByte(jsonObject.getString("index"));
            byte module = Byte.parseByte(jsonObject.getString("module"));
            Constants.Modules modules = Utils.GetModules(module);
            Comment comment = new Comment(commentText, index, Utils.GetCommentTypes(type), modules);
            commentRepository.Add(comment);
            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + context.getString(R.string.comments_loading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);

    }


    /**
     * Replaces payment kinds. The byte "module" is mapped with Utils.GetModules and stored
     * together with the name and index.
     */
    public static void insertPayments(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        PaymentRepository paymentRepository = new PaymentRepository();
        paymentRepository.RemoveAll();
        int countDocs = jsonArray.length();
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String stringPayment = jsonObject.getString("name");
            // As with comments, "index" and "module" are byte-range text; anything outside that
            // range throws NumberFormatException.
            byte index = Byte.parseByte(jsonObject.getString("index"));
            byte typeModuleIndex = Byte.parseByte(jsonObject.getString("module"));
            Constants.Modules modules = Utils.GetModules(typeModuleIndex);
            RefPayment payment = new RefPayment(stringPayment, index, Utils.GetModules(typeModuleIndex));
            paymentRepository.Add(payment);
            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + context.getString(R.string.comments_loading) + "  (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);

    }

    /**
     * Replaces both products and product groups. Groups are not downloaded separately here; they
     * are rebuilt from each product's "mg" and "sg" texts as the rows are read.
     */
    public static void insertProducts(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        ProductRepository productRepository = new ProductRepository();
        ProductGroupRepository productGroupRepository = new ProductGroupRepository();
        productRepository.removeAll();
        // Both tables are cleared before the loop. Group ids saved below are therefore fresh Sugar
        // ids for this load only.
        productGroupRepository.removeAll();
        // pmgc and psgc hold the main and sub group codes of the previous row. mainGroupId and
        // productGroupId hold the row ids saved for them, and they carry over to later rows.
        String pmgc = "";
        String psgc = "";
        long mainGroupId = 0;
        long productGroupId = 0;
        int countDocs = jsonArray.length();
        // This loader tolerates a null dialog: the base message stays empty and progress updates
        // are skipped.
        String dialogMessage = "";
        if (dialog != null)
            dialogMessage = DialogHelper.getDialogMessage(dialog);


        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String blsell = jsonObject.getString("bs");
            String blOrder = jsonObject.getString("bo");
            String blMove = jsonObject.getString("bm");
            String sp = jsonObject.getString("sp");
            String nm = jsonObject.getString("nm");
            // The fifteen prices "p1" to "p15" are all required. Each is normalized by
            // ReplaceFloatSymbol and parsed, so any missing key throws JSONException and any bad
            // number throws NumberFormatException.
            float re_p1 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p1")));
            float re_p2 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p2")));
            float re_p3 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p3")));
            float re_p4 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p4")));
            float re_p5 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p5")));
            float re_p6 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p6")));
            float re_p7 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p7")));
            float re_p8 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p8")));
            float re_p9 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p9")));
            float re_p10 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p10")));
            float re_p11 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p11")));
            float re_p12 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p12")));
            float re_p13 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p13")));
            float re_p14 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p14")));
            float re_p15 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("p15")));
            // Optional keys and their defaults: "color" #FFFFFF, "r3" to "r5" and "maxa" 0, "ss"
            // empty, "blck" 0, and "cep" and "cnarvl" true. All other keys are required.
            String color = JsonHelper.getJsonString(jsonObject, "color", "#FFFFFF");
            float mw = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("mw")));
            float r1 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("r1")));
            float r2 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("r2")));
            float r3 = JsonHelper.getJsonFloat(jsonObject, "r3", 0);
            float r4 = JsonHelper.getJsonFloat(jsonObject, "r4", 0);
            float r5 = JsonHelper.getJsonFloat(jsonObject, "r5", 0);
            float tv = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("tv")));
            float uc1 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("uc1")));
            float uc2 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("uc2")));
            float uc3 = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("uc3")));
            float mina = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("mina")));
            float maxa = JsonHelper.getJsonFloat(jsonObject, "maxa", 0);
            float w = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("w")));
            float qOwh = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("ow")));
            boolean cep = JsonHelper.getJsonBoolean(jsonObject, "cep", true);
            boolean cnarvl = JsonHelper.getJsonBoolean(jsonObject, "cnarvl", true);
            // The product id is read as an int, so values must fit the int range. The same value
            // fills two constructor slots.
            int id = jsonObject.getInt("id");
            String mc = jsonObject.getString("mc");
            String u1 = jsonObject.getString("u1");
            String u2 = jsonObject.getString("u2");
            String u3 = jsonObject.getString("u3");
            String code = jsonObject.getString("c");
            String ct = jsonObject.getString("ct");
            String mg = jsonObject.getString("mg");
            String sg = jsonObject.getString("sg");
            String sc = jsonObject.getString("sc");
            String a = jsonObject.getString("a");
            String ss = JsonHelper.getJsonString(jsonObject, "ss", "");
            Integer bc = JsonHelper.getJsonInteger(jsonObject, "blck", 0);
            // Groups follow the row order. For example, the rows (A,X), (A,X), (A,Y), (B,Y) make
            // main A, sub X under A, sub Y under A, main B and sub Y under B. If A appears again
            // after B, a second main A row is created.
            if (!mg.equals(pmgc)) {
                pmgc = mg;
                mainGroupId = new ProductGroup(pmgc, 0, true).save();
                psgc = null;
            }
            // A new subgroup row is made when the sg text changes or a new main group has just
            // begun (psgc cleared above), so an unchanged sg under a new mg gets its own row under
            // that mg. Sugar's save() returns the new row id, which becomes the subgroup's
            // parent or the product's group id.
            if (!sg.equals(psgc)) {
                psgc = sg;
                productGroupId = new ProductGroup(psgc, mainGroupId, false).save();
            }
            // Each product stores both its raw "mg" and "sg" codes and the productGroupId of the
            // subgroup row made or kept above.
            Product product = new Product(
                    id,
                    blsell,
                    blMove,
                    blOrder,
                    w,
                    qOwh,
                    sp,
                    id,
                    nm,
                    re_p1,
                    re_p2,
                    re_p3,
                    re_p4,
                    re_p5,
                    re_p6,
                    re_p7,
                    re_p8,
                    re_p9,
                    re_p10,
                    re_p11,
                    re_p12,
                    re_p13,
                    re_p14,
                    re_p15,
                    mw,
                    mc, u1,
                    u2,
                    u3,
                    code,
                    r1,
                    r2,
                    ct,
                    tv,
                    uc1,
                    uc2,
                    uc3,
                    mg,
                    sg,
                    sc,
                    a,
                    productGroupId,
                    mina,
                    maxa,
                    r3, r4, r5, ss, bc, cep, color, cnarvl);
            productRepository.add(product);
            // Progress is shown only when a dialog was given, matching the null check above.
            if (dialog != null)
                DialogHelper.setMessageProgressDialog(context, dialog,
                        dialogMessage + "\n" + context.getString(R.string.products_downloading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        // Runs once after all products are stored, so the check sees the full new count. It uses
        // context even when dialog is null.
        Configuration.Factory(context).checkHasManyProducts(context);
        Sleep(100);
    }


    /**
     * Clears categories first. A null array then ends the call after the pause, leaving the table
     * empty.
     */
    public static void insertProductCategories(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        ProductCategoryRepository productCategoryRepository = new ProductCategoryRepository();
        productCategoryRepository.removeAll();
        // The null check comes after removeAll, so passing null still wipes the stored categories.
        if (jsonArray == null) {
            Sleep(100);
            return;
        }
        int countDocs = jsonArray.length();
        String dialogMessage = "";
        if (dialog != null)
            dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            String cc = jsonObj.getString("cc");
            String pc = jsonObj.getString("pc");
            ProductCategory category = new ProductCategory(cc, pc);
            category.save();
            if (dialog != null)
                DialogHelper.setMessageProgressDialog(context, dialog,
                        dialogMessage + "\n" + context.getString(R.string.product_categories_downloading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);

    }


    /**
     * Replaces questions. A null array clears the table and returns after the pause.
     */
    public static void insertQuestion(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        Questions.deleteAll(Questions.class);
        if (jsonArray == null) {
            Sleep(100);
            return;
        }
        int countDocs = jsonArray.length();
        String dialogMessage = "";
        if (dialog != null)
            dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            // The server "id" is stored as a separate field. The row's own id is a fresh local one
            // from SugarManager under the "Questions" key.
            long id = jsonObj.getLong("id");
            int tp = jsonObj.getInt("tp");
            String qt = jsonObj.getString("qt");
            boolean ps = jsonObj.getBoolean("ps");
            // "ps" and "ma" must be JSON booleans or the strings "true" or "false"; other values
            // throw JSONException.
            boolean ma = jsonObj.getBoolean("ma");
            long gi = jsonObj.getLong("gi");
            String cc = jsonObj.getString("cc");
            int qua = jsonObj.getInt("qua");
            long localId = SugarManager.GetId(context, "Questions");
            Questions questions = new Questions(localId, tp, qt, ps, ma, cc, id, gi, qua);
            questions.save();


            if (dialog != null)
                DialogHelper.setMessageProgressDialog(context, dialog,
                        dialogMessage + "\n" + context.getString(R.string.question_downloading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);
    }


    /**
     * Replaces question variants. Unlike questions, each variant keeps the server "id" as its own
     * id, and "qi" holds the id of its question.
     */
    public static void insertQuestionVariant(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        QuestionVariant.deleteAll(QuestionVariant.class);
        if (jsonArray == null) {
            Sleep(100);
            return;
        }
        int countDocs = jsonArray.length();
        String dialogMessage = "";
        if (dialog != null)
            dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            long id = jsonObj.getLong("id");
            String vr = jsonObj.getString("vr");
            int ln = jsonObj.getInt("ln");
            long qi = jsonObj.getLong("qi");
            QuestionVariant quVariant = new QuestionVariant(id, vr, ln, qi);

            quVariant.save();


            if (dialog != null)
                DialogHelper.setMessageProgressDialog(context, dialog,
                        dialogMessage + "\n" + context.getString(R.string.question_variants_downloading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);

    }


    /**
     * Replaces barcodes. A null array clears the table and returns, and a null dialog skips
     * progress.
     */
    public static void insertProductBarcodes(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        ProductBarcodeRepository productBarcodeRepository = new ProductBarcodeRepository();
        productBarcodeRepository.removeAll();
        if (jsonArray == null) {
            Sleep(100);
            return;
        }
        int countDocs = jsonArray.length();
        String dialogMessage = "";
        if (dialog != null)
            dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            String bc = jsonObj.getString("bc");
            String pc = jsonObj.getString("pc");
            // "cf" is optional and defaults to 0f when absent.
            Float cf = JsonHelper.getJsonFloat(jsonObj, "cf", 0f);
            ProductBarcode productBarcode = new ProductBarcode(bc, pc, cf);
            productBarcode.save();
            if (dialog != null)
                DialogHelper.setMessageProgressDialog(context, dialog,
                        dialogMessage + "\n" + context.getString(R.string.product_barcodes_downloading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);

    }


    /**
     * Saves the array's JSON text under the preference key "cashCards" instead of in a table. It
     * then shows a single progress line with no count. Preferences are written through the plain
     * context, while the string resource and dialog use the activity.
     */
    public static void insertCashCards(Context context, JSONArray jsonArray, Activity activity, ProgressDialog dialog) {
        PreferenceHelper.savePreference(context, "cashCards", jsonArray.toString());
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        DialogHelper.setMessageProgressDialog(activity, dialog,
                dialogMessage + "\n" + activity.getString(R.string.cash_loading));
    }

    /**
     * Saves the reports array as JSON text under "reports". There is no progress update and no
     * pause.
     */
    public static void insertReports(Context context, JSONArray jsonArray) {
        PreferenceHelper.savePreference(context, "reports", jsonArray.toString());
    }

    /**
     * The system object is saved as JSON text under "refSystem" and then applied to Configuration,
     * so both hold the same values after the call.
     */
    public static void insertSystemData(Context context, JSONObject jsonObject) {
        PreferenceHelper.savePreference(context, "refSystem", jsonObject.toString());
        Configuration.Factory(context).setValues(jsonObject);

    }


    /**
     * Replaces all clients. Most keys are required; only "d", "dsc", "pcr", "bc", "phtc" and "clr"
     * have defaults (0 or empty).
     */
    public static void insertClients(JSONArray jsonArray, Activity context, ProgressDialog dialog) throws JSONException {
        ClientRepository clientRepository = new ClientRepository();
        clientRepository.removeAll();
        int countDocs = jsonArray.length();
        String dialogMessage = DialogHelper.getDialogMessage(dialog);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String stringClientPayment = jsonObject.getString("py");
            String stringStore = jsonObject.getString("st");
            String string_location = jsonObject.getString("lc");
            // Risk limit "r", VAT type "vt" and balance "l" are parsed through ReplaceFloatSymbol.
            // A non-numeric value throws NumberFormatException after the client table has been
            // cleared.
            Float Re_RiskLimit = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("r")));
            Float Re_VatType = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("vt")));
            String string_pack = jsonObject.getString("pc");
            String string_priceList = jsonObject.getString("p");
            int re_priceType = jsonObject.getInt("pt");
            String string_code = jsonObject.getString("c");
            String string_specode = jsonObject.getString("s");
            String string_agent = jsonObject.getString("a");
            String string_priceFilter = jsonObject.getString("pf");
            float re_discount = JsonHelper.getJsonFloat(jsonObject, "d", 0);
            // The id is read with getInt and then widened to long, so client ids must fit in the
            // int range.
            long id = jsonObject.getInt("id");
            String string_adress = jsonObject.getString("ad");
            String string_phone = jsonObject.getString("pn");
            String string_taxNo = jsonObject.getString("tn");
            String string_route = jsonObject.getString("rt");
            float re_balance = Float.parseFloat(Utils.ReplaceFloatSymbol(jsonObject.getString("l")));
            String string_name = jsonObject.getString("nm");
            String string_taxOfice = jsonObject.getString("to");
            String string_deliveryPrd = jsonObject.getString("dd");
            String string_rowIndex = jsonObject.getString("rr");
            String string_description = JsonHelper.getJsonString(jsonObject, "dsc", "");
            String string_clientCategory = JsonHelper.getJsonString(jsonObject, "pcr", "");
            String string_barcodes = JsonHelper.getJsonString(jsonObject, "bc", "");
            int photoCount = JsonHelper.getJsonInteger(jsonObject, "phtc", 0);
            // "in" is required and must be a JSON boolean or "true"/"false" text; other values
            // throw JSONException.
            boolean isNew = jsonObject.getBoolean("in");
            String color = JsonHelper.getJsonString(jsonObject, "clr", "");

            Client client = new Client(
                    stringClientPayment,
                    stringStore,
                    string_location,
                    Re_RiskLimit,
                    Re_VatType,
                    string_pack,
                    string_priceList,
                    re_priceType,
                    string_code,
                    string_specode,
                    string_agent,
                    string_priceFilter,
                    re_discount,
                    id,
                    string_adress,
                    string_phone,
                    string_taxNo,
                    string_route,
                    re_balance,
                    string_name,
                    string_taxOfice,
                    string_deliveryPrd,
                    string_rowIndex,
                    isNew,
                    color,
                    string_description,
                    string_clientCategory,
                    string_barcodes,
                    photoCount);

            // Clients are added in array order, and the progress text shows the one-based position
            // out of countDocs.
            clientRepository.add(client);
            DialogHelper.setMessageProgressDialog(context, dialog,
                    dialogMessage + "\n" + context.getString(R.string.clients_downloading) + " (" + String.valueOf(i + 1) + "/" + countDocs + ")");
        }
        Sleep(100);
    }


}
