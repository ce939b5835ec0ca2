/*
 * Builds the URLs the app calls. One mutable static base URL, set from a Setting by
 * setUrlBaseData, is put in front of each relative path. Paths with %name% placeholders get the
 * caller's values through plain String.replace, with no URL encoding. License, base-settings and
 * time lookups use fixed absolute hosts and ignore the base URL. Every getter reads baseUrl at
 * call time, so URLs built before setUrlBaseData runs use the default base, and URLs built after
 * it use the new one.
 */
package com.qualezo.msoft.mplussf.API;

import android.os.Environment;

import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Config.Setting;

public class ApiDestination {

    /**
     * Shared by every base-relative getter and overwritten by setUrlBaseData, so its value depends
     * on whether that method has run yet in this process.
     */
    private static String baseUrl = "http://192.168.0.107/api";

    /**
     * Relative paths. Each %...% token is a placeholder that the matching getter replaces, and
     * paths without tokens are appended unchanged.
     */
    private static String exportedDataUrl = "/core/exportdata/%agentCode%";
    private static String systemSettingUrl = "/core/getsettings/%agentCode%";
    private static String exitSystemUrl = "/core/getexitfromsystem/%agentCode%";
    private static String postCashUrl = "/core/addcash";
    private static String postArrivalUrl = "/core/addarrival";
    private static String postOrderUrl = "/core/addorder";
    private static String postMoveUrl = "/core/addmove";
    private static String postSaleUrl = "/core/addsale";
    private static String postVisitUrl = "/core/addvisit";
    private static String postCountingUrl = "/core/addcounting";
    private static String postQuestionAnswerUrl = "/core/addquestionanswer";
    private static String postQuestionAnswerWithPhotoUrl = "/core/addquestionanswerwithphoto";
    private static String reportPostUrl = "/report/getreport/";
    private static String authorizationUrl = "/auth/getAuthorizationKey/%agentCode%";
    private static String clientExtraUrl = "/core/GetClientExtra/%clientCode%/%startDate%/%endDate%";
    private static String clientExtraLineUrl = "/core/GetClientExtraLine/%id%";
    private static String productUrl = "/core/getProducts/%agentCode%";
    private static String registerTokenUrl = "/auth/RegisterToken";
    private static String saveCoordinateUrl = "/location/saveCoordinates";
    private static String printFormatUrl = "/print/getPrintFormats/%agentCode%";
    private static String downloadImageUrl = "/image/download/%fileName%";
    private static String systemBlockedUrl = "/core/GetSystemBlockedValue/%agentCode%";

    public static void setUrlBaseData(Setting apiUrlData) {
        String host = apiUrlData.getIpAddress();
        if (!(host.contains("https") || host.contains("http"))) {
            host = "http://" + host;
        }
        if (Utils.stringIsNullOrEmpty(apiUrlData.getPort()))
            baseUrl = host + "/api";
        else
            baseUrl = host + ":" + apiUrlData.getPort() + "/api";
    }
    /**
     * Each replace acts on every occurrence of its token. For example, client "C1", start "a" and
     * end "b" give baseUrl + "/core/GetClientExtra/C1/a/b". Values that contain slashes or spaces
     * go in raw, and a null argument makes String.replace throw.
     */
    public static String getClientExtraUrl(String clientCode, String startDate, String endDate) {
        return baseUrl + clientExtraUrl.replace("%clientCode%", clientCode).replace("%startDate%", startDate)
                .replace("%endDate%", endDate);
    }

    /**
     * Same pattern as the other agent-code getters: the single %agentCode% token is swapped for
     * the argument and the result is prefixed with the current baseUrl.
     */
    public static String getProductUrl(String agentCode) {
        return baseUrl + productUrl.replace("%agentCode%", agentCode);
    }

    public static String getSystemBlockedUrl(String agentCode) {
        return baseUrl + systemBlockedUrl.replace("%agentCode%", agentCode);
    }

    /**
     * Paths without placeholders are simply appended to the current baseUrl.
     */
    public static String getRegisterTokenUrl() {
        return baseUrl + registerTokenUrl;
    }

    public static String getClientExtraLineUrl(String id) {
        return baseUrl + clientExtraLineUrl.replace("%id%", id);
    }
    public static String getExportDataUrl(String agentCode) {
        return baseUrl + exportedDataUrl.replace("%agentCode%", agentCode);
    }

    /**
     * Goes to a fixed absolute host that does not depend on baseUrl. The device identifier is
     * appended as a query value without encoding.
     */
    public static String getDownLoadLicenseUrl(String imei) {
        return "http://license-primary.example/DownloadLicense.aspx?devID=" + imei;
    }

    public static String getDownLoadLicenseUrl2(String imei) {
        return "http://license-secondary.example/DownloadLicense.aspx?devID=" + imei;
    }

    /**
     * Only spaces in the firm name are encoded, as %20, and other reserved characters pass
     * through. For example, firm "A B" becomes "A%20B".
     */
    public static String getCheckLicenseUrl(String imei, String firm) {
        return "http://license-primary.example/Checklicense.aspx?param=" + imei + "&firm=" + firm.replace(" ", "%20");
    }

    public static String getCheckLicenseUrl2(String imei, String firm) {
        return "http://license-secondary.example/DownloadLicense.aspx?devID=" + imei;
    }

    /**
     * Local key-file path under the external storage root. For example, identifier "X1" gives
     * <root>/mplus_1/regX1.key.
     */
    public static String getLicenseFilePath(String imei) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/mplus_1/" + "reg" + imei + ".key";
    }

    /**
     * Two fixed hosts serve the same settings page, and only the host differs between this getter
     * and the next one.
     */
    public static String getBaseSettingsUrl(String imei) {
        return "http://license-primary.example/GetSettings.aspx?imei=" + imei;
    }

    public static String getBaseSettingsUrl2(String imei) {
        return "http://license-secondary.example/GetSettings.aspx?imei=" + imei;
    }

    public static String getSystemSettingUrl(String agentCode) {
        return baseUrl + systemSettingUrl.replace("%agentCode%", agentCode);
    }

    public static String getAuthorizationUrl(String agentCode) {
        return baseUrl + authorizationUrl.replace("%agentCode%", agentCode);
    }

    public static String getExitSystemUrl(String agentCode) {
        return baseUrl + exitSystemUrl.replace("%agentCode%", agentCode);
    }

    public static String getDownloadImageUrl(String fileName) {
        return baseUrl + downloadImageUrl.replace("%fileName%", fileName);
    }

    public static String getPostCashUrl() {
        return baseUrl + postCashUrl;
    }

    public static String getpostarrivalurl() {
        return baseUrl + postArrivalUrl;
    }

    public static String getPostOrderUrl() {
        return baseUrl + postOrderUrl;
    }

    public static String getPostSaleUrl() {
        return baseUrl + postSaleUrl;
    }

    public static String getPostMoveUrl() {
        return baseUrl + postMoveUrl;
    }


    public static String getPostVisitUrl() {
        return baseUrl + postVisitUrl;
    }

    public static String getPostCountingUrl() {
        return baseUrl + postCountingUrl;
    }

    public static String getPostQuestionAnswerUrl() {
        return baseUrl + postQuestionAnswerUrl;
    }

    public static String getPostQuestionAnswerWithPhotoUrl() {
        return baseUrl + postQuestionAnswerWithPhotoUrl;
    }

    public static String getReportUrl(String reportName) {
        return baseUrl+ reportPostUrl ;
    }

    public static String getSaveCoordinateUrl() {
        return baseUrl + saveCoordinateUrl;
    }

    public static String getPrintFormatsUrl(String agentCode) {
        return baseUrl + printFormatUrl.replace("%agentCode%", agentCode);
    }

    /**
     * Absolute endpoint of a public time-zone service, used by DateService. It is not affected by
     * baseUrl.
     */
    public static String getDateFromServerUrl() {
        return "http://worldtimeapi.org/api/timezone/Asia/Baku";
    }
}
