/*
 * Keeps the device's local database in step with the server and runs small one-off server checks,
 * all as static methods that block on HttpManager calls. getExportedData downloads a single JSON
 * export, clears some local tables and passes each array to DataInserter in a fixed order while
 * moving the shared ProgressDialog from 10 to 100 percent; it then prunes documents older than a
 * server-given cut-off. The send methods go the other way: each selects local rows with a
 * non-empty GUID, filtered by TRCODE for invoices, and posts them as one JSON batch. Most methods
 * read the agent code from the static MainActivity.setting, so it must be set before they are
 * called. Server values are kept in preferences under keys such as "deletingDate", "refSystem" and
 * "authorizationKey".
 */
package com.qualezo.msoft.mplussf.API;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualezo.msoft.mplussf.Activities.EntryActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.FileManager;
import com.qualezo.msoft.mplussf.Managers.HttpManager;
import com.qualezo.msoft.mplussf.Managers.JsonHelper;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Base.Response;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Client.ClientCoordinate;
import com.qualezo.msoft.mplussf.Models.Client.ClientExtra;
import com.qualezo.msoft.mplussf.Models.Client.ClientExtraLine;
import com.qualezo.msoft.mplussf.Models.Config.BaseSetting;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.DbConfiguration;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.Models.Notification.MessagingToken;
import com.qualezo.msoft.mplussf.Models.Question.QuestionAnswer;
import com.qualezo.msoft.mplussf.Models.ReportModel;
import com.qualezo.msoft.mplussf.Models.SendingModel.SendingCash;
import com.qualezo.msoft.mplussf.Models.SendingModel.SendingInvoice;
import com.qualezo.msoft.mplussf.Models.SendingModel.SendingQuestionAnswer;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.InvoiceRepository;
import com.qualezo.msoft.mplussf.Repositories.MoveWareHouseRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static methods. Each call builds its own repositories and Gson instances, so
 * nothing is shared between calls except preferences, the database and MainActivity.setting.
 */
public class MainService {
    /**
     * Stores the district, cooler type and object type lists as three comma-joined preference
     * strings. Each array element is turned into text with toString, so a nested JSON object is
     * stored as its JSON text.
     */
    private static void saveNewClientData(Context context,JSONArray districts,JSONArray coolerTypes,JSONArray objectTypes)
    {
        try
        {
            // Joins with a comma between elements only, never after the last one. For example, a
            // districts array holding the values 4 and 7 gives "4,7", and an empty array gives "".
            String districtData = "";
            for (int i = 0; i < districts.length(); i++)
            {
                districtData += districts.get(i).toString();
                if (i < districts.length() - 1)
                    districtData += ",";
            }

            String coolerData = "";
            for (int i = 0; i < coolerTypes.length(); i++)
            {
                coolerData += coolerTypes.get(i).toString();
                if (i < coolerTypes.length() - 1)
                    coolerData += ",";
            }

            String objectTypeData = "";
            for (int i = 0; i < objectTypes.length(); i++)
            {
                objectTypeData += objectTypes.get(i).toString();
                if (i < objectTypes.length() - 1)
                    objectTypeData += ",";
            }

            // The saves come after all three loops. If a JSONException is thrown while reading any
            // element, none of the three preferences is written, because the catch block swallows
            // the exception.
            PreferenceHelper.savePreference(context, "districts", districtData);
            PreferenceHelper.savePreference(context, "coolerTypes", coolerData);
            PreferenceHelper.savePreference(context, "objectTypes", objectTypeData);
        }
        catch (JSONException ignored)
        {

        }
    }
    /**
     * Downloads the full export for an agent and loads it into the local database. It returns true
     * only when every required section was read and inserted. On a failed response, malformed JSON
     * or an empty agent code, it shows a warning and returns false. Rows already inserted before a
     * JSONException stay in the database, because nothing is rolled back. When isFullUpdate is
     * false, the products array is skipped.
     */
    public static boolean getExportedData(Activity activity, String agentCode, ProgressDialog progressDialog, boolean isFullUpdate) {

        Configuration configuration = Configuration.Factory(activity);
        InvoiceRepository invoiceRepository = new InvoiceRepository();

        // An empty or null agent code is rejected before any network call, so no URL is built from
        // it.
        if (!Utils.stringIsNullOrEmpty(agentCode)) {
            String url = ApiDestination.getExportDataUrl(agentCode);
            try {
                Response response = HttpManager.get(activity, agentCode, url);
                // Every step below runs only when the server reports success. Otherwise the
                // server's own description is shown to the user.
                if (response.isSucceed()) {
                    String progressDialogMessage = "";
                    MoveWareHouseRepository moveWareHouseRepository = new MoveWareHouseRepository();
                    JSONObject jsonObject = new JSONObject(response.getData());

                    // getJSONArray and getString throw a JSONException when a key is missing. That
                    // makes these sections, and every key read without a has() check below,
                    // mandatory: a single absent one ends the import in the catch block, with a
                    // warning.
                    JSONArray districts = jsonObject.getJSONArray("districts");
                    JSONArray coolerTypes = jsonObject.getJSONArray("coolerTypes");
                    JSONArray objectTypes = jsonObject.getJSONArray("objectTypes");

                    saveNewClientData(activity,districts,coolerTypes,objectTypes);

                    // The cut-off value is kept in preferences rather than used right away,
                    // because removeOldDocs reads it back from there at the end of this same call.
                    String deletingDate = jsonObject.getString("dd"); //silinecek tarix
                    PreferenceHelper.savePreference(activity, "deletingDate", deletingDate);

                    DataInserter.insertSystemData(activity, jsonObject.getJSONObject("sys"));

                    DataInserter.insertReports(activity, jsonObject.getJSONArray("rep"));
                    // progressDialogMessage is still empty at this point, so this call clears
                    // whatever text the dialog held before the import started.
                    DialogHelper.setMessageProgressDialog(activity, progressDialog, progressDialogMessage);
                    // The move-warehouse table is cleared once, before both "mh" and the optional
                    // "cwh" arrays are inserted, so the "cwh" rows are added alongside "mh"
                    // instead of replacing them.
                    moveWareHouseRepository.removeAll();
                    DataInserter.insertMoveWareHouses(jsonObject.getJSONArray("mh"), activity, progressDialog);

                    // The fixed percentages (10, 20, 30 up to 80 and then 100) mark the stages of
                    // the import. They are not a count of rows, so one large section can keep the
                    // bar still for a long time.
                    DialogHelper.changeProgressDialog(activity, progressDialog, 10);

                    // Keys guarded by has() are optional. A missing one is skipped silently, while
                    // a missing unguarded key aborts the import.
                    if (jsonObject.has("cwh")) {
                        DataInserter.insertMoveWareHouses(jsonObject.getJSONArray("cwh"), activity, progressDialog);
                    }
                    DataInserter.insertWareHouses(jsonObject.getJSONArray("bh"), activity, progressDialog);

                    DataInserter.insertDocumentGuid(jsonObject.getJSONArray("ig"), activity, progressDialog);
                    DialogHelper.changeProgressDialog(activity, progressDialog, 20);
                    DataInserter.insertPackage(jsonObject.getJSONArray("pck"), activity, progressDialog);
                    DataInserter.insertCampaigns(jsonObject.getJSONArray("cmp"), activity, progressDialog);

                    DialogHelper.changeProgressDialog(activity, progressDialog, 30);
                    DataInserter.insertSaleCases(jsonObject.getJSONArray("sc"), activity, progressDialog);
                    DialogHelper.changeProgressDialog(activity, progressDialog, 40);
                    DataInserter.insertClientDebts(jsonObject.getJSONArray("cd"), activity, progressDialog);

                    DialogHelper.changeProgressDialog(activity, progressDialog, 50);
                    DataInserter.insertPriceTypes(jsonObject.getJSONArray("pts"), activity, progressDialog);

                    DialogHelper.changeProgressDialog(activity, progressDialog, 60);
                    DataInserter.insertComments(jsonObject.getJSONArray("cm"), activity, progressDialog);
                    DataInserter.insertPayments(jsonObject.getJSONArray("pys"), activity, progressDialog);

                    DialogHelper.changeProgressDialog(activity, progressDialog, 70);
                    // Local invoices are removed through the repository before the server's
                    // document arrays are inserted below, so the server copies do not pile up on
                    // top of existing rows on every import.
                    invoiceRepository.removeByGuid();
                    if (jsonObject.has("dlvrs")) {
                        DataInserter.insertDeliveryAddresses(jsonObject.getJSONArray("dlvrs"), activity, progressDialog, activity.getString(R.string.delivery_addresses_loading));
                    }
                    // The short argument is the TRCODE stored with each document: 3 for arrivals,
                    // 6 for orders, 8 for sales, 25 for moves, 10 for visits and 11 for countings.
                    // These are the same values the send methods filter on.
                    DataInserter.insertinvoicedocs(jsonObject.getJSONArray("ad"), activity, (short) 3, progressDialog, activity.getString(R.string.arrival_docs_loading));
                    DataInserter.insertinvoicedocs(jsonObject.getJSONArray("od"), activity, (short) 6, progressDialog, activity.getString(R.string.order_docs_loading));
                    if (jsonObject.has("sd")) {
                        DataInserter.insertinvoicedocs(jsonObject.getJSONArray("sd"), activity, (short) 8, progressDialog, activity.getString(R.string.sale_docs_loading));
                    }
                    if (jsonObject.has("mvd")) {
                        DataInserter.insertinvoicedocs(jsonObject.getJSONArray("mvd"), activity, (short) 25, progressDialog, activity.getString(R.string.move_docs_loading));
                    }
                    if (jsonObject.has("visd")) {
                        DataInserter.insertinvoicedocs(jsonObject.getJSONArray("visd"), activity, (short) 10, progressDialog, activity.getString(R.string.visit_docs_loading));
                    }
                    if (jsonObject.has("cntd")) {
                        DataInserter.insertinvoicedocs(jsonObject.getJSONArray("cntd"), activity, (short) 11, progressDialog, activity.getString(R.string.counting_docs_loading));
                    }
                    DataInserter.insertCashDocs(jsonObject.getJSONArray("cashDocs"), activity, progressDialog);
                    // "pd" is read only for a full update. On a partial update, the products array
                    // is neither required nor inserted, and the existing products are kept.
                    if (isFullUpdate) {
                        DataInserter.insertProducts(jsonObject.getJSONArray("pd"), activity, progressDialog);
                    }
                    if (jsonObject.has("pc")) {
                        DataInserter.insertProductCategories(jsonObject.getJSONArray("pc"), activity, progressDialog);
                    }
                    if (jsonObject.has("pb")) {
                        DataInserter.insertProductBarcodes(jsonObject.getJSONArray("pb"), activity, progressDialog);
                    }
                    if (jsonObject.has("qs")) {
                        DataInserter.insertQuestion(jsonObject.getJSONArray("qs"), activity, progressDialog);
                    }
                    if (jsonObject.has("qv")) {
                        DataInserter.insertQuestionVariant(jsonObject.getJSONArray("qv"), activity, progressDialog);
                    }
                    DialogHelper.changeProgressDialog(activity, progressDialog, 80);
                    DataInserter.insertClients(jsonObject.getJSONArray("cl"), activity, progressDialog);
                    DataInserter.insertCashCards(activity, jsonObject.getJSONArray("cc"), activity, progressDialog);
                    DialogHelper.changeProgressDialog(activity, progressDialog, 100);
                    // Runs only after all inserts have succeeded. It assumes a DbConfiguration row
                    // already exists, since first() is used directly, and the reset send count is
                    // saved at once.
                    DbConfiguration dbConfiguration = DbConfiguration.first(DbConfiguration.class);
                    dbConfiguration.resetSendCount();
                    dbConfiguration.save();
                    // Marks the configuration as ready and reloads it only after a complete
                    // import, so a failed import leaves the ready flag as it was.
                    configuration.setIsReady(true);
                    configuration.refreshData(activity);
                    configuration.saveRefSystem(activity);
                    // Pruning runs last, so that documents inserted from this export are also
                    // subject to the cut-off date saved above.
                    removeOldDocs(activity);
                    return true;

                } else {
                    DialogHelper.showMessageAsync(activity,
                            activity.getString(R.string.warning), response.getDescription());
                }

            } catch (JSONException exc) {
                // Shows the JSON parser's message as the warning text. Execution then falls
                // through to return false.
                DialogHelper.showMessageAsync(activity,
                        activity.getString(R.string.warning), exc.getMessage());

            }
        } else {
            // The agent-code check fails without any network traffic, so the user sees this
            // warning and the method returns false.
            DialogHelper.showMessageAsync(activity,
                    activity.getString(R.string.warning),
                    activity.getString(R.string.agent_code_cannot_be_empty));
        }

        // Reached on every failure path. The success path returns early from inside the try block.
        return false;
    }


    /**
     * Deletes invoices, cash records and question answers dated on or before the saved cut-off.
     * The cut-off goes through Utils.convertEpochDate and String.valueOf, and that text is used as
     * an inclusive upper bound in each delete.
     */
    private static void removeOldDocs(Context context) {
        String deletingDate = PreferenceHelper.getStringPreference(context, "deletingDate", "");
        // The preference defaults to "", which means no cut-off has been received, so nothing is
        // deleted.
        if (!deletingDate.equals("")) {
            InvoiceRepository invoiceRepository = new InvoiceRepository();
            String date = String.valueOf(Utils.convertEpochDate(deletingDate, ""));
            invoiceRepository.removeByDate(date);
            // The cut-off is placed directly inside the where clauses. Cash compares against the
            // DATE_ column and QuestionAnswer against DATE, both with <=, so rows dated exactly on
            // the cut-off are removed as well.
            Cash.deleteAll(Cash.class, " DATE_<='" + date + "' ");
            QuestionAnswer.deleteAll(QuestionAnswer.class, " DATE<='" + date + "' ");
        }

    }

    /**
     * Gets the base server settings as one semicolon-separated line, either from the local
     * settings file or from the server. It returns a BaseSetting only when the line passes the
     * checks below. Otherwise, including on any exception, it returns null.
     */
    public static BaseSetting getBaseSettings(Activity activity, String imei) {

        try {
            String response = "";
            // When the settings file is absent, the primary URL is tried first and the secondary
            // URL only if the first gives an empty reply. Both URLs are built from the static
            // EntryActivity.phoneImei.
            if (!FileManager.existFile("/mplus_1/settings.txt")) {
                response = HttpManager.BaseRequestParseString(activity,MainActivity.setting.getAgentCode(),
                        ApiDestination.getBaseSettingsUrl(EntryActivity.phoneImei));
                if (Utils.stringIsNullOrEmpty(response)) {
                    response = HttpManager.BaseRequestParseString(activity,MainActivity.setting.getAgentCode(),
                            ApiDestination.getBaseSettingsUrl2(EntryActivity.phoneImei));
                }
            } else {
                // response is still "" on this branch, so the check always holds and the content
                // of the settings file is used.
                if (Utils.stringIsNullOrEmpty(response)) {
                    response = Utils.getBaseSettingFromFile();
                }
            }
            if (!Utils.stringIsNullOrEmpty(response)) {
                // At least five fields are required, and the fourth must contain "mpls". For
                // example, "a;b;c;xmpls;e" gives BaseSetting("a","b","c","e"). The fourth field is
                // only checked and is not passed on.
                String[] serverList = response.split(";");
                if (serverList.length >= 5) {
                    String imeiChecker = serverList[3];
                    if (imeiChecker.contains("mpls")) {
                        return new BaseSetting(serverList[0], serverList[1], serverList[2], serverList[4]);
                    }
                }
            }

        } catch (Exception exc) {
        }
        return null;
    }


    /**
     * Fetches the lines of one client document. It returns an empty list when the server reply is
     * empty, and null when the request or parsing throws, so callers can tell "no lines" from
     * "failed".
     */
    public static List<ClientExtraLine> getClientExtraLines(Activity activity, String id) {
        List<ClientExtraLine> clientExtraLines = new ArrayList<>();
        try {
            String response = HttpManager.BaseRequestParseString(activity,MainActivity.setting.getAgentCode(),
                    ApiDestination.getClientExtraLineUrl(id));

            // Each element must hold the "pn" and "pd" strings. Missing numeric keys fall back to
            // 0 through JsonHelper.getJsonFloat, but a missing string key throws and turns the
            // whole result into null.
            if (!Utils.stringIsNullOrEmpty(response)) {
                JSONArray json = new JSONArray(response);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject jsonObject = json.getJSONObject(i);
                    String pName = jsonObject.getString("pn");
                    String pGuid = jsonObject.getString("pd");
                    // The price is rounded to four decimal places through Utils.Round. The amount,
                    // the six d fields and vt are used as read.
                    Float pPrice = Utils.Round(JsonHelper.getJsonFloat(jsonObject, "pr", 0f), 4);
                    Float pAmount = JsonHelper.getJsonFloat(jsonObject, "am", 0f);
                    Float d1 = JsonHelper.getJsonFloat(jsonObject, "d1", 0f);
                    Float d2 = JsonHelper.getJsonFloat(jsonObject, "d2", 0f);
                    Float d3 = JsonHelper.getJsonFloat(jsonObject, "d3", 0f);
                    Float d4 = JsonHelper.getJsonFloat(jsonObject, "d4", 0f);
                    Float d5 = JsonHelper.getJsonFloat(jsonObject, "d5", 0f);
                    Float d6 = JsonHelper.getJsonFloat(jsonObject, "d6", 0f);
                    Float vat = JsonHelper.getJsonFloat(jsonObject, "vt", 0f);
                    ClientExtraLine clientExtraLine = new ClientExtraLine(pGuid, pName, pPrice, pAmount, d1, d2, d3, d4, d5, d6, vat);
                    clientExtraLines.add(clientExtraLine);
                }
            }
        } catch (Exception exc) {
            // Any partly filled list is dropped, so a failure on one element yields null rather
            // than the lines read so far.
            clientExtraLines = null;
        }
        return clientExtraLines;
    }

    /**
     * Fetches a client's documents between two dates. The result follows the same rules as
     * getClientExtraLines: an empty list for an empty reply, and null for any exception.
     */
    public static List<ClientExtra> getClientExtras(Activity activity, String code, String sDate, String eDate) {
        List<ClientExtra> clientExtras = new ArrayList<>();
        try {
            String response = HttpManager.BaseRequestParseString(activity,MainActivity.setting.getAgentCode(),
                    ApiDestination.getClientExtraUrl(code, sDate, eDate));
            if (!Utils.stringIsNullOrEmpty(response)) {
                JSONArray json = new JSONArray(response);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject jsonObject = json.getJSONObject(i);
                    String trCode = jsonObject.getString("t");
                    // The total arrives as a string and goes through Utils.CheckFloat, while the
                    // date is reformatted by formatDate before the ClientExtra is built.
                    float total = Utils.CheckFloat(jsonObject.getString("tl"));
                    String docNo = jsonObject.getString("inm");
                    String docId = jsonObject.getString("id");
                    ClientExtra clientExtra = new ClientExtra(formatDate(jsonObject.getString("dt")), trCode, docId, docNo, total);
                    clientExtras.add(clientExtra);
                }
            }
        } catch (Exception exc) {
            // Null signals failure to the caller, as opposed to an empty list, which means the
            // server returned no documents.
            clientExtras = null;
        }
        return clientExtras;
    }

    /**
     * Reformats a server date string as day.month.four-digit-year with the Date(String) parsing
     * constructor. If parsing or formatting throws, the original string is returned unchanged, so
     * callers always get a non-null text when they pass one in.
     */
    private static String formatDate(String date) {
        try {
            Date orderDate = new Date(date);
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
            date = formatter.format(orderDate);
        } catch (Exception exc) {
        }
        return date;
    }

    /**
     * Loads the product list for a code and inserts it through DataInserter with a null progress
     * dialog. An empty reply does nothing, and JSON errors are swallowed, so the caller gets no
     * signal of failure.
     */
    public static void getProducts(Activity activity, String code) {
        try {
            String response = HttpManager.BaseRequestParseString(activity,MainActivity.setting.getAgentCode(),
                    ApiDestination.getProductUrl(code));
            if (!Utils.stringIsNullOrEmpty(response)) {
                JSONArray jsonArray = new JSONArray(response);
                DataInserter.insertProducts(jsonArray, activity, null);

            }
        } catch (JSONException exc) {
        }


    }


    /**
     * Stamps the current agent code onto the token object before it is serialised, so the posted
     * JSON carries it. It returns the server's success flag.
     */
    public static boolean registerFireBaseToken(Context activity, MessagingToken messagingToken) {
        String agentCode = MainActivity.setting.getAgentCode();

        String url = ApiDestination.getRegisterTokenUrl();
        messagingToken.setAgentCode(agentCode);
        Response response = HttpManager.post(activity, agentCode, url, MessagingToken.ToJson(messagingToken));

        return response.isSucceed();
    }

    /**
     * Only an activity whose class is exactly MainActivity is checked; subclasses and other
     * activities return true. The licence counts as invalid only when the first reply line
     * contains "false", so no reply at all leaves the licence valid.
     */
    public static boolean checkLicenseFromServer(Activity activity) {
        // equals on the class object, rather than instanceof, is what makes the cast on the next
        // line always succeed.
        if (activity.getClass().equals(MainActivity.class)) {
            MainActivity mainActivity = (MainActivity) activity;
            String url = ApiDestination.getCheckLicenseUrl(mainActivity.license.getImei(), mainActivity.license.getCompanyName());
            String response = HttpManager.BaseRequest(activity, "", url);
            String result = "";
            // The second URL is tried with BaseRequest1 only when the first request returned
            // nothing.
            if (Utils.stringIsNullOrEmpty(response)) {
                url = ApiDestination.getCheckLicenseUrl2(mainActivity.license.getImei(), mainActivity.license.getCompanyName());
                response = HttpManager.BaseRequest1(activity, "", url);
            }
            if (!Utils.stringIsNullOrEmpty(response)) {
                // Only the text before the first CRLF is inspected. For example,
                // "false\r\nexpired" gives "false", and the method returns false.
                String[] responses = response.split("\r\n");
                result = responses[0];
            }
            // result stays "" when both requests failed, and "" does not contain "false", so the
            // method returns true.
            if (result.contains("false")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the raw setting text under the "refSystem" preference. On failure, the stored value
     * is left as it was.
     */
    public static void getSystemSetting(Activity context, String agentCode) {
        Response settingResponse = HttpManager.get(context, MainActivity.setting.getAgentCode(), ApiDestination.getSystemSettingUrl(agentCode));
        if (settingResponse.isSucceed()) {
            PreferenceHelper.savePreference(context, "refSystem", settingResponse.getData());
        }
    }

    /**
     * Returns true only when the request succeeds and its data parses as "true", ignoring case.
     * Any other text, a failed response or an exception gives false.
     */
    public static boolean getSystemBlockedValue(Activity context, String imei) {
        try {
            Response settingResponse = HttpManager.get(context, MainActivity.setting.getAgentCode(), ApiDestination.getSystemBlockedUrl(imei));
            if (settingResponse.isSucceed()) {
                return Boolean.parseBoolean(settingResponse.getData());
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Requests an authorization key for the agent, saves it under "authorizationKey" and returns
     * it. On failure it returns null without touching the stored preference.
     */
    public static String getAuthorizationKey(Activity context, String agentCode) {
        // The POST is sent with a null body, so the agent code reaches the server only through the
        // URL and the HttpManager arguments.
        Response authorizationResponse = HttpManager.post(context, MainActivity.setting.getAgentCode(), ApiDestination.getAuthorizationUrl(agentCode), null);
        if (authorizationResponse.isSucceed()) {
            PreferenceHelper.savePreference(context, "authorizationKey", authorizationResponse.getData());
            return authorizationResponse.getData();
        }
        return null;
    }

    /**
     * Same parsing as getSystemBlockedValue, but without a try block, so an exception from
     * HttpManager reaches the caller.
     */
    public static boolean getExitSystem(Activity context, String imei) {
        Response exitSystemResponse = HttpManager.get(context,MainActivity.setting.getAgentCode(), ApiDestination.getExitSystemUrl(imei));
        if (exitSystemResponse.isSucceed())
            return Boolean.parseBoolean(exitSystemResponse.getData());
        return false;
    }

    /**
     * Posts every local cash record with a non-empty GUID as one batch. The progress dialog text
     * and position are updated only when at least one record exists.
     */
    public static void sendCashDocuments(Activity activity, String agentCode, ProgressDialog progressDialog) {

        // Only fields marked with Gson's @Expose annotation are serialised, so the model's other
        // fields stay out of the posted JSON.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setPrettyPrinting()
                .create();

        // A non-empty GUID is the rule every send method uses to pick the rows to upload.
        List<Cash> cashModelsToSend = Cash.find(Cash.class, " GUID<>''");
        if (cashModelsToSend.size() > 0) {

            String deviceImei = Utils.GetPhoneImei(activity);
            // The agent code is set on the loaded objects in memory only. This method does not
            // save them back.
            for (Cash cashModel : cashModelsToSend) {
                cashModel.setAgentCode(agentCode);
            }

            SendingCash sendingCash = new SendingCash();
            sendingCash.setAgentCode(agentCode);
            sendingCash.setCash(cashModelsToSend);
            sendingCash.setDeviceImei(deviceImei);

            String postData = gson.toJson(sendingCash);
            String url = ApiDestination.getPostCashUrl();

            Response response = HttpManager.post(activity, agentCode, url, postData);
            // On success, the sent count is appended to the dialog's current text. On failure, the
            // server's description replaces the whole text.
            if (response.isSucceed()) {
                String dialogMessage = DialogHelper.getDialogMessage(progressDialog);
                dialogMessage += "\n" + activity.getString(R.string.cashes_sent) + " (" + String.valueOf(cashModelsToSend.size()) + ")";
                DialogHelper.setMessageProgressDialog(activity, progressDialog, dialogMessage);
            } else {
                DialogHelper.setMessageProgressDialog(activity, progressDialog, response.getDescription());
            }
            // Called directly on progressDialog, so it must be non-null whenever there are records
            // to send.
            progressDialog.setProgress(50);
        }
    }


    /**
     * Posts all local invoices with TRCODE 6 and a non-empty GUID as one batch. Each invoice's
     * lines are loaded first, so they travel inside the payload.
     */
    public static void sendOrderDocuments(Activity activity, String agentCode, ProgressDialog progressDialog) {

        InvoiceRepository invoiceRepository = new InvoiceRepository();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setPrettyPrinting()
                .create();

        List<Invoice> invoiceModelsToSend = Invoice.find(Invoice.class, " GUID<>'' AND TRCODE=6 ");
        if (invoiceModelsToSend.size() > 0) {

            String deviceImei = Utils.GetPhoneImei(activity);

            // Lines live in a separate table keyed by invoice id, and setLines attaches them so
            // Gson serialises each invoice together with its lines.
            for (Invoice invoice : invoiceModelsToSend) {
                List<InvoiceLine> invoiceLines = invoiceRepository.getLinesByInvoiceId(invoice.getId());
                invoice.setLines(invoiceLines);
            }


            SendingInvoice sendingInvoice = new SendingInvoice();
            sendingInvoice.setAgentCode(agentCode);
            sendingInvoice.setInvoices(invoiceModelsToSend);
            sendingInvoice.setDeviceImei(deviceImei);

            String postData = gson.toJson(sendingInvoice);
            String url = ApiDestination.getPostOrderUrl();

            Response response = HttpManager.post(activity, agentCode, url, postData);
            if (response.isSucceed()) {
                String dialogMessage = DialogHelper.getDialogMessage(progressDialog);
                dialogMessage += "\n" + activity.getString(R.string.orders_sent) + " (" + String.valueOf(invoiceModelsToSend.size()) + ")";
                DialogHelper.setMessageProgressDialog(activity, progressDialog, dialogMessage);
            } else {
                DialogHelper.setMessageProgressDialog(activity, progressDialog, response.getDescription());
            }


            // Progress is moved to 80 only when there was something to send.
            progressDialog.setProgress(80);
        }
    }

    /**
     * Same flow as sendOrderDocuments, for TRCODE 25 invoices and their lines, posted to the move
     * URL.
     */
    public static void sendMoveDocuments(Activity activity, String agentCode, ProgressDialog progressDialog) {

        InvoiceRepository invoiceRepository = new InvoiceRepository();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setPrettyPrinting()
                .create();

        List<Invoice> invoiceModelsToSend = Invoice.find(Invoice.class, " GUID<>'' AND TRCODE=25 ");
        if (invoiceModelsToSend.size() > 0) {

            String deviceImei = Utils.GetPhoneImei(activity);

            for (Invoice invoice : invoiceModelsToSend) {
                List<InvoiceLine> invoiceLines = invoiceRepository.getLinesByInvoiceId(invoice.getId());
                invoice.setLines(invoiceLines);
            }


            SendingInvoice sendingInvoice = new SendingInvoice();
            sendingInvoice.setAgentCode(agentCode);
            sendingInvoice.setInvoices(invoiceModelsToSend);
            sendingInvoice.setDeviceImei(deviceImei);

            String postData = gson.toJson(sendingInvoice);
            String url = ApiDestination.getPostMoveUrl();

            Response response = HttpManager.post(activity, agentCode, url, postData);
            if (response.isSucceed()) {
                String dialogMessage = DialogHelper.getDialogMessage(progressDialog);
                dialogMessage += "\n" + activity.getString(R.string.moves_sent) + " (" + String.valueOf(invoiceModelsToSend.size()) + ")";
                DialogHelper.setMessageProgressDialog(activity, progressDialog, dialogMessage);
            } else {
                DialogHelper.setMessageProgressDialog(activity, progressDialog, response.getDescription());
            }


            progressDialog.setProgress(80);
        }
    }

    /**
     * Same flow as sendOrderDocuments, for TRCODE 8 invoices. The device IMEI is read after the
     * lines are attached, which has no effect on the payload.
     */
    public static void sendSaleDocuments(Activity activity, String agentCode, ProgressDialog progressDialog) {

        InvoiceRepository invoiceRepository = new InvoiceRepository();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setPrettyPrinting()
                .create();

        List<Invoice> invoiceModelsToSend = Invoice.find(Invoice.class, " GUID<>'' AND TRCODE=8 ");
        if (invoiceModelsToSend.size() > 0) {


            for (Invoice invoice : invoiceModelsToSend) {
                List<InvoiceLine> invoiceLines = invoiceRepository.getLinesByInvoiceId(invoice.getId());
                invoice.setLines(invoiceLines);
            }


            String deviceImei = Utils.GetPhoneImei(activity);
            SendingInvoice sendingInvoice = new SendingInvoice();
            sendingInvoice.setAgentCode(agentCode);
            sendingInvoice.setInvoices(invoiceModelsToSend);
            sendingInvoice.setDeviceImei(deviceImei);

            String postData = gson.toJson(sendingInvoice);
            String url = ApiDestination.getPostSaleUrl();

            Response response = HttpManager.post(activity, agentCode, url, postData);
            if (response.isSucceed()) {
                String dialogMessage = DialogHelper.getDialogMessage(progressDialog);
                dialogMessage += "\n" + activity.getString(R.string.sales_sent) + " (" + String.valueOf(invoiceModelsToSend.size()) + ")";
                DialogHelper.setMessageProgressDialog(activity, progressDialog, dialogMessage);
            } else {
                DialogHelper.setMessageProgressDialog(activity, progressDialog, response.getDescription());
            }


            progressDialog.setProgress(80);
        }
    }

    /**
     * Uploads question answers with a non-empty GUID in two ways: those carrying a photo are
     * posted one by one with HttpManager.postQuestionAnswer, and the rest go in a single JSON
     * batch. The progress is set to 80 even when nothing was sent.
     */
    public static void sendQuestionAnswer(Activity activity, String agentCode, ProgressDialog progressDialog) {
        int countQuestion = 0;
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setPrettyPrinting()
                .create();

        // Each answer's getPhoto() must return a non-null array, since its length decides which
        // list the answer joins. Null entries from the query are skipped.
        List<QuestionAnswer> questionAnswerList = QuestionAnswer.find(QuestionAnswer.class, " GUID<>''");
        List<QuestionAnswer> letSendWithPhoto = new ArrayList<>();
        List<QuestionAnswer> letSendWithoutPhoto = new ArrayList<>();
        Iterator<QuestionAnswer> questionAnswerIterator = questionAnswerList.iterator();
        while (questionAnswerIterator.hasNext()) {
            QuestionAnswer questionAnswer = questionAnswerIterator.next();
            if (questionAnswer != null) {
                // An empty photo array counts as "without photo", so only answers with at least
                // one byte of photo data take the per-item path.
                if (questionAnswer.getPhoto().length > 0) {
                    letSendWithPhoto.add(questionAnswer);
                } else {
                    letSendWithoutPhoto.add(questionAnswer);
                }
            }

        }

        if (letSendWithPhoto.size() > 0) {

            String deviceImei = Utils.GetPhoneImei(activity);

            // Answers with photos are sent one by one
            Iterator<QuestionAnswer> iterator = letSendWithPhoto.iterator();
            while (iterator.hasNext()) {
                List<QuestionAnswer> currentQuestionAnswer = new ArrayList<>();
                QuestionAnswer questionAnswer = iterator.next();
                currentQuestionAnswer.add(questionAnswer);
                SendingQuestionAnswer sendingQuestionAnswer = new SendingQuestionAnswer();
                sendingQuestionAnswer.setAgentCode(agentCode);
                sendingQuestionAnswer.setQuestionAnswer(currentQuestionAnswer);
                sendingQuestionAnswer.setDeviceImei(deviceImei);

                String postData = gson.toJson(sendingQuestionAnswer);
                String url = ApiDestination.getPostQuestionAnswerWithPhotoUrl();

                // The answer object itself is passed, not the Gson postData built above, so the
                // photo request is shaped by HttpManager.postQuestionAnswer.
                Response response = HttpManager.postQuestionAnswer(activity, agentCode, url, questionAnswer);
                if (response.isSucceed()) {
                    // Only successful photo posts are counted. The message shows the running total
                    // after each one.
                    countQuestion++;
                    String dialogMessage = DialogHelper.getDialogMessage(progressDialog);
                    dialogMessage += "\n" + activity.getString(R.string.sent_questions) + " (" + String.valueOf(countQuestion) + ")";
                    DialogHelper.setMessageProgressDialog(activity, progressDialog, dialogMessage);
                } else {
                    DialogHelper.setMessageProgressDialog(activity, progressDialog, response.getDescription());
                }

            }
        }


        if (letSendWithoutPhoto.size() > 0) {
            // The batch size is added before the post, so the shown total counts the batch whether
            // or not it succeeds. For example, with 2 of 3 photo answers accepted and 4 answers
            // without photos, the message shows 6.
            countQuestion += letSendWithoutPhoto.size();
            SendingQuestionAnswer sendingQuestionAnswer = new SendingQuestionAnswer();
            sendingQuestionAnswer.setAgentCode(agentCode);
            sendingQuestionAnswer.setQuestionAnswer(letSendWithoutPhoto);

            String postData = gson.toJson(sendingQuestionAnswer);
            String url = ApiDestination.getPostQuestionAnswerUrl();

            Response response = HttpManager.post(activity, agentCode, url, postData);
            if (response.isSucceed()) {
                String dialogMessage = DialogHelper.getDialogMessage(progressDialog);
                dialogMessage += "\n" + activity.getString(R.string.sent_questions) + " (" + String.valueOf(countQuestion) + ")";
                DialogHelper.setMessageProgressDialog(activity, progressDialog, dialogMessage);
            } else {
                DialogHelper.setMessageProgressDialog(activity, progressDialog, response.getDescription());
            }
        }

        // Runs outside both branches, so progressDialog must be non-null even when there are no
        // answers.
        progressDialog.setProgress(80);

    }

    /**
     * Posts TRCODE 10 invoices as one batch. Unlike the order, sale, move, counting and arrival
     * sends, no lines are loaded here, so invoices are serialised as they were read.
     */
    public static void sendVisitDocuments(Activity activity, String agentCode, ProgressDialog progressDialog) {

        InvoiceRepository invoiceRepository = new InvoiceRepository();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setPrettyPrinting()
                .create();

        // The repository created above is not used in this method.
        List<Invoice> invoiceModelsToSend = Invoice.find(Invoice.class, " GUID<>'' AND TRCODE=10 ");
        if (invoiceModelsToSend.size() > 0) {
            String deviceImei = Utils.GetPhoneImei(activity);
            SendingInvoice sendingInvoice = new SendingInvoice();
            sendingInvoice.setAgentCode(agentCode);
            sendingInvoice.setInvoices(invoiceModelsToSend);
            sendingInvoice.setDeviceImei(deviceImei);

            String postData = gson.toJson(sendingInvoice);
            String url = ApiDestination.getPostVisitUrl();

            Response response = HttpManager.post(activity, agentCode, url, postData);
            if (response.isSucceed()) {
                String dialogMessage = DialogHelper.getDialogMessage(progressDialog);
                dialogMessage += "\n" + activity.getString(R.string.visits_sent) + " (" + String.valueOf(invoiceModelsToSend.size()) + ")";
                DialogHelper.setMessageProgressDialog(activity, progressDialog, dialogMessage);
            } else {
                DialogHelper.setMessageProgressDialog(activity, progressDialog, response.getDescription());
            }

            progressDialog.setProgress(80);
        }
    }

    /**
     * Posts counting invoices and their lines as one batch, and moves progress to 60 when any were
     * sent.
     */
    public static void sendCountingDocuments(Activity activity, String agentCode, ProgressDialog progressDialog) {
        InvoiceRepository invoiceRepository = new InvoiceRepository();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setPrettyPrinting()
                .create();

        // TRCODE 11, 43 and 44 are sent together in one counting batch.
        List<Invoice> invoiceModelsToSend = Invoice.find(Invoice.class, " GUID<>'' AND (TRCODE=11 OR TRCODE=43 OR TRCODE=44) ");
        if (invoiceModelsToSend.size() > 0) {
            String deviceImei = Utils.GetPhoneImei(activity);

            for (Invoice invoiceModel : invoiceModelsToSend) {
                List<InvoiceLine> invoiceLines = invoiceRepository.getLinesByInvoiceId(invoiceModel.getId());
                invoiceModel.setLines(invoiceLines);
            }
            SendingInvoice sendingInvoice = new SendingInvoice();
            sendingInvoice.setAgentCode(agentCode);
            sendingInvoice.setInvoices(invoiceModelsToSend);
            sendingInvoice.setDeviceImei(deviceImei);

            String postData = gson.toJson(sendingInvoice);
            String url = ApiDestination.getPostCountingUrl();

            Response response = HttpManager.post(activity, agentCode, url, postData);
            if (response.isSucceed()) {
                String dialogMessage = DialogHelper.getDialogMessage(progressDialog);
                dialogMessage += "\n" + activity.getString(R.string.counting) + " (" + String.valueOf(invoiceModelsToSend.size()) + ")";
                DialogHelper.setMessageProgressDialog(activity, progressDialog, dialogMessage);
            } else {
                DialogHelper.setMessageProgressDialog(activity, progressDialog, response.getDescription());
            }

            // Counting and arrival sends set 60, orders, moves, sales and visits set 80, and cash
            // sets 50. The last send to run decides the final position.
            progressDialog.setProgress(60);
        }

    }

    /**
     * Same flow as sendOrderDocuments, for TRCODE 3 invoices, posted to the arrival URL with
     * progress set to 60.
     */
    public static void sendArrivalDocuments(Activity activity, String agentCode, ProgressDialog progressDialog) {
        InvoiceRepository invoiceRepository = new InvoiceRepository();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setPrettyPrinting()
                .create();

        List<Invoice> invoiceModelsToSend = Invoice.find(Invoice.class, " GUID<>'' AND TRCODE=3 ");
        if (invoiceModelsToSend.size() > 0) {

            String deviceImei = Utils.GetPhoneImei(activity);

            for (Invoice invoice : invoiceModelsToSend) {
                List<InvoiceLine> lines = invoiceRepository.getLinesByInvoiceId(invoice.getId());
                invoice.setLines(lines);
            }
            SendingInvoice sendingInvoice = new SendingInvoice();
            sendingInvoice.setAgentCode(agentCode);
            sendingInvoice.setInvoices(invoiceModelsToSend);
            sendingInvoice.setDeviceImei(deviceImei);

            String postData = gson.toJson(sendingInvoice);
            String url = ApiDestination.getpostarrivalurl();

            Response response = HttpManager.post(activity, agentCode, url, postData);
            if (response.isSucceed()) {
                String dialogMessage = DialogHelper.getDialogMessage(progressDialog);
                dialogMessage += "\n" + activity.getString(R.string.arrivals_sent) + " (" + String.valueOf(invoiceModelsToSend.size()) + ")";
                DialogHelper.setMessageProgressDialog(activity, progressDialog, dialogMessage);
            } else {
                DialogHelper.setMessageProgressDialog(activity, progressDialog, response.getDescription());
            }

            progressDialog.setProgress(60);
        }
    }

    /**
     * Posts one client coordinate and hands the raw Response back, so the caller decides how to
     * report success or failure.
     */
    public static Response sendCoordinate(Activity activity,ClientCoordinate clientCoordinate, ProgressDialog progressDialog) {
        // A plain Gson serialises every field, not only @Expose ones as in the batch send methods.
        Gson gson = new Gson();
        String postData = gson.toJson(clientCoordinate);
        Response response = HttpManager.post(activity, MainActivity.setting.getAgentCode(), ApiDestination.getSaveCoordinateUrl(), postData);
        // The dialog is closed after the request whatever its result, so the caller must not
        // expect it to still be showing.
        progressDialog.dismiss();
        return response;
    }
    /**
     * Posts the report model to a URL built from the report's name. It returns the server's data
     * text on success and null otherwise.
     */
    public static String getReports(Activity activity,ReportModel report, ProgressDialog progressDialog){
        Gson gson = new Gson();
        String postData = gson.toJson(report);
        Response responseModel = HttpManager.post(activity, MainActivity.setting.getAgentCode(), ApiDestination.getReportUrl(report.getName()), postData);
       if(responseModel.isSucceed()) {
           return responseModel.getData();
       }else{
           return null;
       }
    }
    /**
     * Downloads the print formats for an agent and stores them through DataInserter. The dialog is
     * closed when no exception occurs, even if the server reports a failure.
     */
    public static void getPrintFormats(Activity activity, String agentCode, ProgressDialog progressDialog) {
        try {
            String url = ApiDestination.getPrintFormatsUrl(agentCode);
            Response response = HttpManager.get(activity, agentCode, url);
            if (response.isSucceed()) {
                DataInserter.InsertPrintFormats(response.getData(), activity, progressDialog);
            }
            // On a failed response the dialog is still dismissed here, but nothing is shown to the
            // user.
            progressDialog.dismiss();
        } catch (Exception ignored) {
            // Any exception, from the request or from the insert, shows a warning with a button.
            // The dismiss call above is skipped on that path.
            DialogHelper.showMessageWithButtonAsync(activity, activity.getString(R.string.warning), activity.getString(R.string.cannot_download_license));
        }
    }


}
