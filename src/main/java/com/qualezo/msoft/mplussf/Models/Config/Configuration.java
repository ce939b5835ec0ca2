/*
 * Holds the app's server-driven settings as one shared Configuration, which Factory builds and
 * fills from the JSON stored under the "refSystem" preference via loadRefSystem. setValues copies
 * that JSON into the private fields key by key. The private Get* helpers turn nested objects into
 * BaseAviable, BaseDeliveryDate, AgentDiscounts and MultiSpinner values. Callers then read the
 * settings through getters and the per-module checks such as getEnableClient(module). Setters
 * change single values in memory only, and refreshData re-reads the same preference later. The
 * inner classes are non-static, so each one needs an enclosing Configuration instance to be
 * created.
 */
package com.qualezo.msoft.mplussf.Models.Config;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.qualezo.msoft.mplussf.Managers.JsonHelper;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.MultiSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings live in instance fields, but _instance and copy are static, so every caller in the
 * process shares them.
 */
public class Configuration {
    /**
     * Created only while null and never reset in this class, so the settings loaded on the first
     * Factory call stay in use until setValues or a setter changes them.
     */
    private static Configuration _instance;
    /**
     * Every constructor call repoints copy, so it names the most recently constructed
     * Configuration. That is the Factory instance only if nothing else has constructed one since.
     */
    public static Configuration copy;
    /**
     * The Context is used only on the first call, to load the stored JSON, and later calls ignore
     * it. If nothing is stored yet, the instance comes back with its field defaults and isReady
     * false.
     */
    public static Configuration Factory(Context context) {
        if (_instance == null) {
            _instance = new Configuration();
            _instance.loadRefSystem(context);
        }
        return _instance;
    }

    // Region Properties

    private String currentTimeZone;

    /**
     * Gson names such as this one matter only to Gson. setValues reads "iamd" itself with
     * getBoolean, so a missing key there ends setValues early.
     */
    @SerializedName("iamd")
    private boolean isAddManualDiscount;

    @SerializedName("irap")
    private boolean isReadOnlyAfterPrint;

    // Default barcode Amount Prefix
    private int barcodeAmountPrefix = 27;

    // Default barcode Weight Prefix
    private int barcodeWeightPrefix = 28;

    @SerializedName("rlc")
    private String riskLimitComments;

    private boolean routeClient;

    private String blockCommands;

    private String fullName;

    private boolean closeApplicationUpVersion;

    @SerializedName("arp")
    private boolean autoRefreshProducts;

    private boolean checkCampaignCheckBox;

    private boolean checkDiscountCheckBox;

    private boolean checkRefreshBeforeAddOrder;

    private boolean checkGpsControlCheckBox;

    private boolean minimizeRefresh;

    public String getAutoCashComment() {
        return autoCashComment;
    }

    public void setAutoCashComment(String autoCashComment) {
        this.autoCashComment = autoCashComment;
    }

    private String autoCashComment;

    /**
     * orderAutoCash stays false until setValues assigns "oac", the same as its default there.
     */
    public boolean getOrderAutoCash() {
        return orderAutoCash;
    }

    public void setOrderAutoCash(boolean orderAutoCash) {
        this.orderAutoCash = orderAutoCash;
    }

    private boolean orderAutoCash;

    private String phone1;

    private String phone2;

    private String phone3;

    private boolean inOutControlInVisit;

    private boolean stopWhenSendLimitStop;

    private boolean readDateFromServer;

    private boolean useCrmInVisit;

    private boolean changeOnHandAtOrder;

    private boolean useProductImage;

    private boolean showDiscountsText;

    private boolean systemBlocked;

    /**
     * Set true by loadRefSystem once stored text parses as JSON. refreshData and setValues never
     * change it.
     */
    private boolean isReady;

    private boolean useCalculatorButton;

    /**
     * Read from "cur" with a fallback of 0, making it the one value assigned before the first
     * required key in setValues.
     */
    @SerializedName("cur")
    private int currency;
    /**
     * Read from "sendLimit" with a fallback of 0. It drives both getSendLimitRest and
     * hasAutoRefresh.
     */
    private int sendLimit;
    /**
     * Each of the three delivery dates comes from a "days;months;years" string via
     * GetBaseDeliveryDate. All three stay null until setValues reaches them.
     */
    private BaseDeliveryDate orderDeliveryDate;
    private BaseDeliveryDate saleDeliveryDate;
    private BaseDeliveryDate arrivalDeliveryDate;
    private String settingPassword;
    private String systemPassword;

    private int sendCount;
    private int gpsDistance;
    private int refreshHours;
    /**
     * usingGps and checkGps hold per-module flags and stay null until setValues parses their
     * objects.
     */
    private BaseAviable usingGps;
    private BaseAviable checkGps;
    private boolean isAllowGetClientLocation;

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getPhone3() {
        return phone3;
    }

    public void setPhone3(String phone3) {
        this.phone3 = phone3;
    }

    public boolean isCheckRefreshBeforeAddOrder() {
        return checkRefreshBeforeAddOrder;
    }

    public boolean isUseProductImage() {
        return useProductImage;
    }

    public void setUseProductImage(boolean useProductImage) {
        this.useProductImage = useProductImage;
    }

    public boolean isShowDiscountsText() {
        return showDiscountsText;
    }

    public void setShowDiscountsText(boolean showDiscountsText) {
        this.showDiscountsText = showDiscountsText;
    }

    public String getCurrentTimeZone() {
        return currentTimeZone;
    }

    public boolean isMinimizeRefresh() {
        return minimizeRefresh;
    }

    public void setMinimizeRefresh(boolean minimizeRefresh) {
        this.minimizeRefresh = minimizeRefresh;
    }

    public boolean isCheckCampaignCheckBox() {
        return checkCampaignCheckBox;
    }

    public void setCheckCampaignCheckBox(boolean checkCampaignCheckBox) {
        this.checkCampaignCheckBox = checkCampaignCheckBox;
    }

    public boolean isCheckDiscountCheckBox() {
        return checkDiscountCheckBox;
    }

    public void setCheckDiscountCheckBox(boolean checkDiscountCheckBox) {
        this.checkDiscountCheckBox = checkDiscountCheckBox;
    }

    public boolean isCheckGpsControlCheckBox() {
        return checkGpsControlCheckBox;
    }

    public void setCheckGpsControlCheckBox(boolean checkGpsControlCheckBox) {
        this.checkGpsControlCheckBox = checkGpsControlCheckBox;
    }

    public boolean isSeperatePromotionsControlCheckBox() {
        return seperatePromotionsControlCheckBox;
    }

    public void setSeperatePromotionsControlCheckBox(boolean seperatePromotionsControlCheckBox) {
        this.seperatePromotionsControlCheckBox = seperatePromotionsControlCheckBox;
    }

    private boolean seperatePromotionsControlCheckBox;


    public boolean isAllowGetClientLocation() {
        return isAllowGetClientLocation;
    }

    public void setAllowGetClientLocation(boolean allowGetClientLocation) {
        isAllowGetClientLocation = allowGetClientLocation;
    }

    private boolean aviableCampaignOnArrival;
    private boolean increaseRestInArrival;

    private boolean saleMinusControl;

    private boolean createAutoCashNegativeDebt;
    private boolean mustScannedAllBarcodes;
    private boolean centerRestInVisibleMove;

    /**
     * setValues falls back to -1 when "mnltodsc" is absent, so a negative value means the key was
     * missing or the server sent a negative.
     */
    private int manualCampToDiscount;

    private BaseAviable enableClient;
    private BaseAviable enableRouteClient;

    /**
     * Public and also reachable through its getter and setter. setValues replaces the whole list
     * from the required "msd" array.
     */
    @SerializedName("msd") public List<MultiSpinner> multiSpinnerData;
    // Endregion

    public boolean getCreateAutoCashNegativeDebt() {
        return createAutoCashNegativeDebt;
    }

    public boolean getCenterRestInVisibleMove() {
        return centerRestInVisibleMove;
    }



    public boolean getSystemBlocked() {
        return systemBlocked;
    }

    private boolean lockOrderIfNotVisit;

    public boolean isLockOrderIfNotVisit() {
        return lockOrderIfNotVisit;
    }

    public boolean isMustScannedAllBarcodes() {
        return mustScannedAllBarcodes;
    }

    public boolean useCalculatorButton() {
        return useCalculatorButton;
    }

    public int getGpsDistance() {
        return gpsDistance;
    }
    public void setGpsDistance(int gpsDistance) { this.gpsDistance = gpsDistance;}

    /**
     * Subtracts sendCount from sendLimit with no floor. For example, a limit of 10 and a count of
     * 3 give 7, while a count of 12 gives -2.
     */
    public int getSendLimitRest() {
        return sendLimit - sendCount;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {

        this.currency = currency;
    }

    public String getSystemPassword() {
        return systemPassword;
    }

    public void setSystemPassword(String systemPassword) {
        this.systemPassword = systemPassword;
    }

    public String getSettingPassword() {
        return settingPassword;
    }

    public void setSettingPassword(String settingPassword) {
        this.settingPassword = settingPassword;
    }

    public boolean getIsReady() {
        return isReady;
    }

    public void setIsReady(boolean ready) {
        this.isReady = ready;
    }

    /**
     * Fields keep their initializers, such as prefixes 27 and 28 and false flags, until setValues
     * or a setter assigns them.
     */
    public Configuration() {
        copy = this;
    }

    public boolean isAviableSaleMinusControl() {
        return saleMinusControl;
    }

    public void setAviableSaleMinusControl(boolean value) {
        saleMinusControl = value;
    }

    public boolean isAviableOrderMinusControl() {
        return orderMinusControl;
    }

    public void setAviableOrderMinusControl(boolean aviableMinusControl) {
        orderMinusControl = aviableMinusControl;
    }

    private boolean orderMinusControl;

    public int getReportDayLimit() {
        return reportDayLimit;
    }

    public void setReportDayLimit(int reportDayLimit) {
        this.reportDayLimit = reportDayLimit;
    }

    public boolean getIsActiveSaleCase() {
        return saleCase;
    }

    public void setIsActiveSaleCase(boolean isActiveSaleCase) {
        this.saleCase = isActiveSaleCase;
    }

    private boolean saleCase;

    public boolean isAviableChangeOnHandAtOrder() {
        return changeOnHandAtOrder;
    }

    public void setAviableChangeOnHandAtOrder(boolean aviableChangeOnHandAtOrder) {
        changeOnHandAtOrder = aviableChangeOnHandAtOrder;
    }

    public int getRefreshHours() {
        return refreshHours;
    }

    public void setRefreshHours(int _refreshHours) {
        refreshHours = _refreshHours;
    }

    public int getSendLimit() {
        return sendLimit;
    }

    public void setSendLimit(int value) {
        sendLimit = value;
    }

    public int getBarcodeAmountPrefix() {
        return barcodeAmountPrefix;
    }

    public int getBarcodeWeightPrefix() {
        return barcodeWeightPrefix;
    }


    public void setBarcodeAmountPrefix(int value) {
        barcodeAmountPrefix = value;
    }

    public void setBarcodeWeightPrefix(int value) {
        barcodeWeightPrefix = value;
    }


    public BaseAviable getIsAviableUsingGpsByModules() {
        return usingGps;
    }

    public void setIsAviableUsingGpsByModules(BaseAviable _isAviableUsingGpsByModules) {
        usingGps = _isAviableUsingGpsByModules;
    }

    public BaseAviable getIsAviableCheckGpsByModules() {
        return checkGps;
    }

    public void setIsAviableCheckGpsByModules(BaseAviable _isAviableCheckGpsByModules) {
        checkGps = _isAviableCheckGpsByModules;
    }

    public BaseDeliveryDate getOrderDeliveryDate() {
        return orderDeliveryDate;
    }

    public void setOrderDeliveryDate(BaseDeliveryDate orderDeliveryDate) {
        this.orderDeliveryDate = orderDeliveryDate;
    }

    public BaseDeliveryDate getSaleDeliveryDate() {
        return saleDeliveryDate;
    }

    public void setSaleDeliveryDate(BaseDeliveryDate saleDeliveryDate) {
        this.saleDeliveryDate = saleDeliveryDate;
    }

    public BaseDeliveryDate getArrivalDeliveryDate() {
        return arrivalDeliveryDate;
    }

    public void setArrivalDeliveryDate(BaseDeliveryDate arrivalDeliveryDate) {
        this.arrivalDeliveryDate = arrivalDeliveryDate;
    }

    public String getBlockCommands() {
        return blockCommands;
    }

    public void setBlockCommands(String blockCommands) {
        this.blockCommands = blockCommands;
    }

    private boolean disableFractional;

    /**
     * The Boolean parameter is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setDisableFractional(Boolean value) {
        disableFractional = value;
    }
          public boolean getDisableFractional() {
              return disableFractional;
          }

    public boolean getRouteClient() {
        return routeClient;
    }

    public void setRouteClient(boolean routeClient) {
        this.routeClient = routeClient;
    }

    /**
     * Public and null until setValues reaches the "discounts" key.
     */
    public AgentDiscounts agentDiscounts;

    public AgentDiscounts getAgentDiscounts() {
        return agentDiscounts;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean isCloseApplicationUpVersion() {
        return closeApplicationUpVersion;
    }

    public void setCloseApplicationUpVersion(boolean closeApplicationUpVersion) {
        this.closeApplicationUpVersion = closeApplicationUpVersion;
    }

    public int getManualCampToDiscount() {
        return manualCampToDiscount;
    }

    public void setManualCampToDiscount(int value) {
        this.manualCampToDiscount = value;
    }

    private boolean resetDiscount;

    public boolean isResetDiscount() {
        return resetDiscount;
    }

    public void setResetDiscount(boolean resetDiscount) {
        this.resetDiscount = resetDiscount;
    }
    private BaseAviable editDiscount;

    public BaseAviable getEditDiscount() {
        return editDiscount;
    }

    public void setEditDiscount(BaseAviable editDiscount) {
        this.editDiscount = editDiscount;
    }

    public BaseAviable getEnableClient() {
        return enableClient;
    }

    public void setEnableClient(BaseAviable enableClient) {
        this.enableClient = enableClient;
    }

    public boolean getStopWhenSendLimitStop() {
        return stopWhenSendLimitStop;
    }

    public boolean getInOutControlInVisit() {
        return inOutControlInVisit;
    }

    public BaseAviable getEnableRouteClient() {
        return enableRouteClient;
    }

    public void setEnableRouteClient(BaseAviable enableRouteClient) {
        this.enableRouteClient = enableRouteClient;
    }

    /**
     * setValues builds this from the required "oas" array and keeps the array's order and any
     * duplicates.
     */
    @SerializedName("oas")
    public List<String> otherAgents;

    public List<String> getOtherAgents() {
        return otherAgents;
    }

    public void setOtherAgents(List<String> value) {
        otherAgents = value;
    }

    public boolean getIncreaseRestInArrival() {
        return increaseRestInArrival;
    }

    private BaseAviable enableModules;

    public BaseAviable getEnableModules() {
        return enableModules;
    }

    public void setEnableModules(BaseAviable enableModules) {
        this.enableModules = enableModules;
    }

    private BaseAviable editPrice;

    public BaseAviable getEditPrice() {
        return editPrice;
    }

    public void setEditPrice(BaseAviable aviable) {
        editPrice = aviable;
    }

    public boolean getAviableCampaignOnArrival() {
        return this.aviableCampaignOnArrival;
    }

    public void setAviableCampaignOnArrival(boolean aviableCampaignOnArrival) {
        this.aviableCampaignOnArrival = aviableCampaignOnArrival;
    }


    public boolean getUserCrmInVisit() {
        return this.useCrmInVisit;
    }

    public boolean isAutoRefreshProducts() {
        return autoRefreshProducts;
    }

    public void setAutoRefreshProducts(boolean autoRefreshProducts) {
        this.autoRefreshProducts = autoRefreshProducts;
    }

    public String getRiskLimitComments() {
        return riskLimitComments;
    }

    public void setRiskLimitComments(String riskLimitComments) {
        this.riskLimitComments = riskLimitComments;
    }

    public boolean isReadDateFromServer() {
        return readDateFromServer;
    }

    /**
     * Splits riskLimitComments on commas and compares each piece with equals, so matching is exact
     * and case-sensitive with no trimming. With "late,absent", "absent" matches but " absent" does
     * not. A null or empty setting, or a null comment, gives false.
     */
    public boolean checkRiskLimitComment(String comment) {
        if (!Utils.stringIsNullOrEmpty(riskLimitComments)) {

            String[] comments = riskLimitComments.split(",");
            // A value made only of commas, such as ",,", splits to an empty array because trailing
            // empty strings are dropped, so the loop is skipped and the result is false.
            if (comments.length > 0) {
                for (int i = 0; i < comments.length; i++) {
                    if (comments[i].equals(comment))
                        return true;

                }

            }
        }
        return false;
    }

    @SerializedName("ion")
    private boolean isOrderByName;

    public boolean isOrderByName() {
        return isOrderByName;
    }

    public void setOrderByName(boolean orderByName) {
        isOrderByName = orderByName;
    }

    public boolean isAddManualDiscount() {
        return isAddManualDiscount;
    }

    public void setAddManualDiscount(boolean addManualDiscount) {
        isAddManualDiscount = addManualDiscount;
    }

    public boolean isReadOnlyAfterPrint() {
        return isReadOnlyAfterPrint;
    }

    public void setReadOnlyAfterPrint(boolean readOnlyAfterPrint) {
        isReadOnlyAfterPrint = readOnlyAfterPrint;
    }

    /**
     * setValues falls back to 30 when "rdl" is absent.
     */
    @SerializedName("rdl")
    private int reportDayLimit;


    public boolean isHasManyProducts() {
        return hasManyProducts;
    }

    public void setHasManyProducts(boolean hasManyProducts) {
        this.hasManyProducts = hasManyProducts;
    }

    private boolean hasManyProducts;


    /**
     * Counts PRODUCT rows through SugarManager and sets the flag when the count is above 3000:
     * "3001" gives true and "3000" gives false. A null or empty result leaves the previous value.
     * Text that is not an integer throws NumberFormatException out of this method, since nothing
     * here catches it.
     */
    public void checkHasManyProducts(Context context) {
        String countString=SugarManager.executeSelect(context,"SELECT COUNT(*) FROM PRODUCT");
        if (!Utils.stringIsNullOrEmpty(countString)){
        if (Integer.parseInt(countString)>3000)
        {
            hasManyProducts=true;
        }
        else
        {
            hasManyProducts=false;
        }
        }

    }

    public List<MultiSpinner> getMultiSpinnerData() {
        return multiSpinnerData;
    }

    public void setMultiSpinnerData(List<MultiSpinner> data) {
        this.multiSpinnerData = data;
    }


    /**
     * Reads keys in a fixed order inside one try block, and the catch ignores any exception. The
     * first missing or mistyped key read with getBoolean, getString, getInt, getJSONObject or
     * getJSONArray therefore stops the run, and every field after it keeps its previous value.
     * Keys read through JsonHelper pass their third argument as the fallback.
     */
    public void setValues(JSONObject object) {
        try {
            currency = JsonHelper.getJsonInteger(object, "cur", 0);
            // Both arrays are required. A missing "oas" ends setValues before "msd" or any later
            // key is read.
            otherAgents = GetOtherAgents(object.getJSONArray("oas"));
            multiSpinnerData = GetMultiSpinnerData(object.getJSONArray("msd"));
            aviableCampaignOnArrival = object.getBoolean("aviableCampArrival");
            fullName = object.getString("fullName");
            // Each of these keys must be an object holding the six flags GetBaseIsAviable
            // requires. One missing flag ends setValues at that key.
            editDiscount = GetBaseIsAviable(object.getJSONObject("editDiscount"));
            editPrice = GetBaseIsAviable(object.getJSONObject("editPrice"));
            enableModules = GetBaseIsAviable(object.getJSONObject("enableModules"));
            enableClient = GetBaseIsAviable(object.getJSONObject("enableClient"));

            enableRouteClient = GetBaseIsAviable(object.getJSONObject("enableRouteClient"));
            // GetAgentDiscounts catches its own errors, so a malformed "discounts" object gives a
            // partly filled AgentDiscounts instead of ending setValues. Only a missing or
            // non-object "discounts" key ends it.
            agentDiscounts = GetAgentDiscounts(object.getJSONObject("discounts"));
            routeClient = object.getBoolean("routeClient");
            saleCase = object.getBoolean("saleCase");
            sendLimit = JsonHelper.getJsonInteger(object, "sendLimit", 0);
            disableFractional = object.getBoolean("disableFractional");
            // Read with getInt, so if "refreshHours" is missing nothing from "changeOnHandatOrder"
            // onward is assigned.
            refreshHours = object.getInt("refreshHours");
            changeOnHandAtOrder = object.getBoolean("changeOnHandatOrder");
            orderMinusControl = object.getBoolean("minusControl");
            // A malformed value string makes GetBaseDeliveryDate throw an index or number error,
            // and the catch below treats it like a missing key.
            orderDeliveryDate = GetBaseDeliveryDate(object.getJSONObject("orderDeliveryDate"));
            saleDeliveryDate= GetBaseDeliveryDate(object.getJSONObject("saleDeliveryDate"));
            arrivalDeliveryDate = GetBaseDeliveryDate(object.getJSONObject("arrivalDeliveryDate"));
            usingGps = GetBaseIsAviable(object.getJSONObject("usingGps"));
            checkGps = GetBaseIsAviable(object.getJSONObject("checkGps"));
            systemPassword = object.getString("systemPassword");
            settingPassword = object.getString("settingPassword");
            blockCommands = object.getString("blockCommands");
            // These three keys are read as required booleans under the same names as the Gson
            // annotations on their fields.
            autoRefreshProducts = object.getBoolean("arp");
            isAddManualDiscount = object.getBoolean("iamd");
            isReadOnlyAfterPrint = object.getBoolean("irap");
            riskLimitComments = JsonHelper.getJsonString(object, "rlc", "");
            isOrderByName = JsonHelper.getJsonBoolean(object, "ion", false);
            // From here on, absent keys take the third argument. For example, a missing "rdl"
            // gives 30 and a missing "gpsd" gives 100.
            reportDayLimit = JsonHelper.getJsonInteger(object, "rdl", 30);
            closeApplicationUpVersion = JsonHelper.getJsonBoolean(object, "cauv", false);
            resetDiscount = JsonHelper.getJsonBoolean(object, "rsd", false);
            isAllowGetClientLocation = JsonHelper.getJsonBoolean(object, "iagcl", false);
            gpsDistance = JsonHelper.getJsonInteger(object, "gpsd", 100);
            // Unlike most flags here, these three check-box settings fall back to true.
            checkCampaignCheckBox = JsonHelper.getJsonBoolean(object, "ccamp", true);
            checkDiscountCheckBox = JsonHelper.getJsonBoolean(object, "cdisc", true);
            checkGpsControlCheckBox = JsonHelper.getJsonBoolean(object, "cgps", true);
            
            minimizeRefresh = JsonHelper.getJsonBoolean(object, "mmr", false);
             showDiscountsText = JsonHelper.getJsonBoolean(object, "sdt", false);
            useProductImage = JsonHelper.getJsonBoolean(object, "upm", false);
            autoCashComment=JsonHelper.getJsonString(object,"acc","");
            orderAutoCash=JsonHelper.getJsonBoolean(object,"oac",false);
            // The fallbacks 27 and 28 equal the field initializers, so a missing key leaves the
            // same prefix whether or not setValues gets this far.
            barcodeAmountPrefix=JsonHelper.getJsonInteger(object,"bap",27);
            barcodeWeightPrefix=JsonHelper.getJsonInteger(object,"bwp",28);



            saleMinusControl=JsonHelper.getJsonBoolean(object, "saleMinusControl", false);
            phone1 = JsonHelper.getJsonString(object, "ph1", "");
            phone2 = JsonHelper.getJsonString(object, "ph2", "");
            phone3 = JsonHelper.getJsonString(object, "ph3", "");
            // The only flag among these later keys whose fallback is true.
            increaseRestInArrival = JsonHelper.getJsonBoolean(object, "iria", true);
            seperatePromotionsControlCheckBox = JsonHelper.getJsonBoolean(object, "spcc", false);
            inOutControlInVisit = JsonHelper.getJsonBoolean(object, "iociv", false);
            stopWhenSendLimitStop = JsonHelper.getJsonBoolean(object, "swsln", false);
            readDateFromServer = JsonHelper.getJsonBoolean(object, "rdfs", false);
            useCrmInVisit = JsonHelper.getJsonBoolean(object, "uciv", false);
            // Time zone id string, replaced by the given fallback when "ctz" is absent.
            currentTimeZone = JsonHelper.getJsonString(object, "ctz", "Asia/Baku");
            mustScannedAllBarcodes = JsonHelper.getJsonBoolean(object, "msab", false);
            lockOrderIfNotVisit = JsonHelper.getJsonBoolean(object, "loinv", false);
            checkRefreshBeforeAddOrder = JsonHelper.getJsonBoolean(object, "crbao", false);
            useCalculatorButton = JsonHelper.getJsonBoolean(object, "ucbtn", false);
            systemBlocked=JsonHelper.getJsonBoolean(object,"sysblck",false);
            createAutoCashNegativeDebt = JsonHelper.getJsonBoolean(object, "cacnd", false);
            centerRestInVisibleMove = JsonHelper.getJsonBoolean(object, "crivm", false);

            // The last assignment, so it is reached only when every required key above was present
            // and well-formed.
            manualCampToDiscount = JsonHelper.getJsonInteger(object, "mnltodsc", -1);

        } catch (Exception e) {

        }
    }

    // Region Parsing helpers
    private AgentDiscounts GetAgentDiscounts(JSONObject object) {
        // setActive runs first because it creates the list that AddValue appends to. If "isActive"
        // is missing, the list is never created and the returned object holds a null list. An
        // error partway through "values" keeps the numbers added before it.
        AgentDiscounts discounts = new AgentDiscounts();
        try {

            discounts.setActive(object.getBoolean("isActive"));
            JSONArray values = object.getJSONArray("values");
            for (int i = 0; i < values.length(); i++) {
                discounts.AddValue(values.getDouble(i));
            }
        } catch (Exception e) {
        }
        return discounts;
    }


    /**
     * Returns an empty list for null input, and also on any read error, dropping items already
     * collected. Otherwise the items keep the array's order.
     */
    public ArrayList<String> GetStringList(JSONArray object) {

        ArrayList<String> list;
        try {
            list = new ArrayList<String>();
            if (object != null) {
                for (int i = 0; i < object.length(); i++) {

                    list.add(object.getString(i));
                }
            } else
                list = new ArrayList<String>();
        } catch (Exception e) {
            list = new ArrayList<String>();
        }
        return list;
    }

    /**
     * Starts from the constructor defaults, then overwrites six flags that must all be present.
     * Only onCounting may be absent, in which case it is true. A missing flag throws
     * JSONException, which setValues catches.
     */
    private BaseAviable GetBaseIsAviable(JSONObject object) throws JSONException {
        BaseAviable result = new BaseAviable();
        result.onArrival = object.getBoolean("onArrival");
        result.onMove = object.getBoolean("onMove");
        result.onSale = object.getBoolean("onSale");
        result.onOrder = object.getBoolean("onOrder");
        result.onCash = object.getBoolean("onCash");
        result.onVisit = object.getBoolean("onVisit");
        result.onCounting = JsonHelper.getJsonBoolean(object, "onCounting", true);
        return result;
    }

    // Getting other agent codes
    private  List<String> GetOtherAgents( JSONArray array) throws JSONException {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            String agentCode = array.getString(i);
            result.add(agentCode);
        }
        return result;
    }

    /**
     * Each element must be an object with an integer "index" and a string "data", and every item
     * is built with false as its third argument. The first bad element throws, so setValues stops
     * with multiSpinnerData unchanged.
     */
    private  List<MultiSpinner> GetMultiSpinnerData( JSONArray array) throws JSONException {
        List<MultiSpinner> result = new ArrayList<MultiSpinner>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            int index = object.getInt("index");
            String data = object.getString("data");
            MultiSpinner item = new MultiSpinner(index, data, false);
            result.add(item);
        }
        return result;
    }

    // Value is "days;months;years"
    private BaseDeliveryDate GetBaseDeliveryDate(JSONObject object) throws JSONException {
        BaseDeliveryDate result = new BaseDeliveryDate();
        // The split must yield at least three parts: "3;0;0" gives days 3, months 0, years 0.
        // "3;0" throws ArrayIndexOutOfBoundsException, a non-number throws NumberFormatException,
        // and any parts after the third are ignored.
        String[] values = object.getString("value").split(";");
        result.days = Integer.parseInt(values[0]);
        result.months = Integer.parseInt(values[1]);
        result.years = Integer.parseInt(values[2]);
        return result;
    }

    // Endregion

    // Re-applies the current state from the stored server JSON it was set from
     public void refreshData(Context context)
    {
        // "refSystem" holds the server's JSON (getSystemSetting, insertSystemData), the shape
        // setValues reads; Gson's field names and delivery-date form would end it early.
        String jsonData = PreferenceHelper.getStringPreference(context, "refSystem", null);
        // Unlike loadRefSystem, this does not check for a missing preference. Null or bad text
        // makes the JSONObject constructor throw, the exception is swallowed, and all fields keep
        // their values. isReady is not touched.
        try {
            JSONObject refSystem = new JSONObject(jsonData);
            setValues(refSystem);
        }
        catch (Exception ex){}
    }

    /**
     * Only Sale, Order and Arrival consult editDiscount, and every other module gives false.
     * editDiscount must be non-null, which holds only once setValues reached "editDiscount" or
     * setEditDiscount received an object.
     */
    public boolean getIsAviableEditDiscount(Constants.Modules module) {
        boolean aviable = false;
        switch (module) {
            case Sale:
                aviable = getEditDiscount().isOnSale();
                break;
            case Order:
                aviable = getEditDiscount().isOnOrder();
                break;
            case Arrival:
                aviable = getEditDiscount().isOnArrival();
                break;
        }

        return aviable;
    }

    /**
     * Mirrors getIsAviableEditDiscount but reads editPrice. Modules outside the three cases give
     * false, and editPrice must already be set.
     */
    public boolean getIsAviableEditPrice(Constants.Modules module) {
        boolean aviable = false;
        switch (module) {
            case Sale:
                aviable = getEditPrice().isOnSale();
                break;
            case Order:
                aviable = getEditPrice().isOnOrder();
                break;
            case Arrival:
                aviable = getEditPrice().isOnArrival();
                break;
        }

        return aviable;
    }



    /**
     * Depends only on sendLimit, not on autoRefreshProducts or refreshHours. A limit of 5 gives
     * true, and 0 or a negative limit gives false.
     */
    public boolean hasAutoRefresh() {
        return getSendLimit() > 0;
    }

    /**
     * With no enableRouteClient set, every module is allowed. Once it is set, the six listed
     * modules map to their flags and any module outside the switch gives false, even though
     * BaseAviable also carries an onCounting flag.
     */
    public boolean getEnableRouteClient(Constants.Modules module) {
        boolean aviable = true;
        if (getEnableRouteClient() != null) {
            aviable = false;
            switch (module) {
                case Sale:
                    aviable = getEnableRouteClient().isOnSale();
                    break;
                case Order:
                    aviable = getEnableRouteClient().isOnOrder();
                    break;
                case Arrival:
                    aviable = getEnableRouteClient().isOnArrival();
                    break;
                case Move:
                    aviable = getEnableRouteClient().isOnMove();
                    break;
                case Visit:
                    aviable = getEnableRouteClient().isOnVisit();
                    break;
                case Cash:
                    aviable = getEnableRouteClient().isOnCash();
                    break;
            }

        }
        return aviable;

    }

    /**
     * Same rule as the route-client check but on enableClient. Null allows every module, and once
     * it is set an unlisted module is refused.
     */
    public boolean getEnableClient(Constants.Modules module) {
        boolean aviable = true;

        if (getEnableClient() != null) {
            aviable = false;
            switch (module) {
                case Sale:
                    aviable = getEnableClient().isOnSale();
                    break;
                case Order:
                    aviable = getEnableClient().isOnOrder();
                    break;
                case Arrival:
                    aviable = getEnableClient().isOnArrival();
                    break;
                case Move:
                    aviable = getEnableClient().isOnMove();
                    break;
                case Visit:
                    aviable = getEnableClient().isOnVisit();
                    break;
                case Cash:
                    aviable = getEnableClient().isOnCash();
                    break;
            }

        }
        return aviable;

    }

    /**
     * Holds an active flag plus the numbers from the "discounts" object's "values" array, filled
     * by GetAgentDiscounts.
     */
    public class AgentDiscounts {
        private boolean isActive;

        private ArrayList<Double> values;

        /**
         * Also replaces values with a new empty list, so calling it again discards every value
         * added before. AddValue needs it to have run at least once.
         */
        public void setActive(boolean active) {
            isActive = active;
            values = new ArrayList<Double>();
        }

        public boolean getIsActive() {
            return isActive;
        }

        public ArrayList<Double> getValues() {
            return values;
        }


        /**
         * Formats each value with String.valueOf, so 5 appears as "5.0". Throws if setActive never
         * ran, since values is then null.
         */
        public CharSequence[] getValuesAsCharSequences() {
            CharSequence[] sequences = new CharSequence[values.size()];
            for (int i = 0; i < sequences.length; i++) {
                sequences[i] = String.valueOf(values.get(i));
            }
            return sequences;
        }

        public void AddValue(Double value) {
            values.add(value);
        }
    }

    /**
     * One flag per module. The constructor turns on every flag except onMove, which starts false,
     * so a fresh object already passes isActiveAnyModules.
     */
    public class BaseAviable {
        private boolean onSale;

        public BaseAviable(){
            setOnSale(true);
            setOnOrder(true);
            setOnArrival(true);
            setOnCounting(true);
            setOnCash(true);
            setOnVisit(true);
        }

        private boolean onArrival;
        private boolean onMove;
        private boolean onOrder;

        /**
         * True when at least one of the seven flags is set, and false only if every one is false.
         */
        public boolean isActiveAnyModules(){
            return onSale||onArrival||onOrder||onCounting||onMove||onCash||onVisit;
        }

        private boolean onCounting;
        private boolean onCash;
        private boolean onVisit;

        public boolean isOnSale() {
            return onSale;
        }

        public void setOnSale(boolean onSale) {
            this.onSale = onSale;
        }

        public boolean isOnOrder() {
            return onOrder;
        }

        public void setOnOrder(boolean onOrder) {
            this.onOrder = onOrder;
        }

        public boolean isOnMove() {
            return onMove;
        }

        public void setOnMove(boolean onMove) {
            this.onMove = onMove;
        }

        public boolean isOnArrival() {
            return onArrival;
        }

        public void setOnArrival(boolean onArrival) {
            this.onArrival = onArrival;
        }

        public boolean isOnCash() {
            return onCash;
        }

        public void setOnCash(boolean onCash) {
            this.onCash = onCash;
        }

        public boolean isOnVisit() {
            return onVisit;
        }

        public void setOnVisit(boolean onVisit) {
            this.onVisit = onVisit;
        }

        public boolean isOnCounting() {
            return onCounting;
        }

        public void setOnCounting(boolean onCounting) {
            this.onCounting = onCounting;
        }
    }

    /**
     * Holds the three integers parsed by GetBaseDeliveryDate. All three are 0 on a new object.
     */
    public class BaseDeliveryDate {
        private int days;

        public int getDays() {
            return days;
        }

        public void setDays(int _days) {
            days = _days;
        }

        public int getMonths() {
            return months;
        }

        public void setMonths(int _months) {
            months = _months;
        }

        public int getYears() {
            return years;
        }

        public void setYears(int _years) {
            years = _years;
        }

        private int months;
        private int years;
    }



    /**
     * Skips loading when nothing is stored. setValues swallows its own exceptions, so isReady
     * becomes true whenever the stored text parses as a JSON object, even if setValues stopped at
     * a missing key. Only a parse failure leaves isReady unchanged.
     */
    public void loadRefSystem(Context context) {
        try {
            String jsonData = PreferenceHelper.getStringPreference(context, "refSystem", null);
            if (jsonData != null) {
                JSONObject refSystem = new JSONObject(jsonData);
                setValues(refSystem);
                setIsReady(true);
            }
        } catch (Exception ex) {
        }
    }

    public void saveRefSystem(Context context) {
        // "refSystem" already holds the server's JSON (getSystemSetting, insertSystemData), the only
        // shape loadRefSystem reads; Gson's field names would not load again.
    }
}
