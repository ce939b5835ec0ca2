/*
 * Client is a customer record stored by Sugar ORM, holding pricing, discount, risk-limit, route
 * and contact data along with a running local balance. The full constructor copies every value
 * through its setter and also uses the external clientId as the database row id. IncreaseBalance
 * and DeacreaseBalance change locBalance only on the object in memory. The static
 * GetDistanceBetweenLocations loads a stored client by that id through ClientRepository and
 * measures how far a new "lat,lng" point is from the stored location.
 */
package com.qualezo.msoft.mplussf.Models.Client;

import android.location.Location;

import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Repositories.ClientRepository;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Client extends SugarRecord {
    private String payment;
    private String store;
    private String location;
    private float riskLimit;
    private float vat;
    private  String pack;
    private String priceList;
    private int priceType;
    private String code;
    private String specode;
    private String agentCode;
    private String promoFilter;
    private float discount;
    private long clientId;
    private String adress;
    private String phoneNumber;
    private String taxNR;
    private String route;
    private float locBalance;
    private String name;
    private String taxOffice;
    private String deliveryDate;
    private String routeRow;
    private boolean isNew;
    private String color;
    private int photoCount;
    private String description;
    @Ignore
    public boolean isLoaded;
    private String productCategory;
    private String barcodes;

    public Client() {

    }

    /**
     * esCode is stored as specode, and clientId is written both to the clientId field and to the
     * Sugar id.
     */
    public Client(String payment, String store, String location, float riskLimit, float vat, String pack, String priceList, int priceType,
                  String code, String esCode, String agentCode, String promoFilter, float discount, long clientId, String adress, String phoneNumber,
                  String taxNumber, String route, float locBalance, String name, String taxOffice, String deliveryDate,String routeRow,
                  boolean isNew, String color,String description, String productCategory,String barcodes,int photoCount){

        setPayment(payment);
        setStore(store);
        setLocation(location);
        setRiskLimit(riskLimit);
        setVat(vat);
        setPackage(pack);
        setPriceList(priceList);
        setPriceType(priceType);
        setCode(code);
        setSpecode(esCode);
        setAgentCode(agentCode);
        setPromoFilter(promoFilter);
        setDiscount(discount);
        setClientId(clientId);
        setAdress(adress);
        setPhoneNumber(phoneNumber);
        setTaxNR(taxNumber);
        setRoute(route);
        setLocBalance(locBalance);
        setName(name);
        setTaxOffice(taxOffice);
        setDeliveryDate(deliveryDate);
        setRouteRow(routeRow);
        setIsNew(isNew);
        // Making the row id equal clientId is what lets clientRepository.findById(clientId) in
        // GetDistanceBetweenLocations find this record.
        setId(clientId);
        setColor(color);
        setDescription(description);
        setProductCategory(productCategory);
        setBarcodes(barcodes);
        setPhotoCount(photoCount);

    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public void setBarcodes(String barcodes) {
        this.barcodes = barcodes;
    }

    public String getBarcodes() {
        return barcodes;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean anew) {
        isNew = anew;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public float getRiskLimit() {
        return riskLimit;
    }

    public void setRiskLimit(float riskLimit) {
        this.riskLimit = riskLimit;
    }

    public float getVat() {
        return vat;
    }

    public void setVat(float vat) {
        this.vat = vat;
    }

    public String getPackage() {
        return pack;
    }

    public void setPackage(String pack) {
        this.pack = pack;
    }

    public String getPriceList() {
        return priceList;
    }

    public void setPriceList(String priceList) {
        this.priceList = priceList;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSpecode() {
        return specode;
    }

    public void setSpecode(String specode) {
        this.specode = specode;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getPromoFilter() {
        return promoFilter;
    }

    public void setPromoFilter(String promoFilter) {
        this.promoFilter = promoFilter;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getTaxNR() {
        return taxNR;
    }

    public void setTaxNR(String taxNR) {
        this.taxNR = taxNR;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public float getLocBalance() {
        return locBalance;
    }

    public void setLocBalance(float locBalance) {
        this.locBalance = locBalance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTaxOffice() {
        return taxOffice;
    }

    public void setTaxOffice(String taxOffice) {
        this.taxOffice = taxOffice;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getRouteRow() {
        return routeRow;
    }

    public void setRouteRow(String routeRow) {
        this.routeRow = routeRow;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }
    public String getProductCategory() {
        return productCategory;
    }

    /**
     * This only changes the object in memory, so the new balance reaches the table only after the
     * client is saved. For example, a locBalance of 100 plus 25.5 gives 125.5.
     */
    public void IncreaseBalance(float newIncrease){
        this.locBalance += newIncrease;
    }

    /**
     * This is the mirror of IncreaseBalance: a locBalance of 100 minus 30 gives 70, and it is also
     * not persisted until saved.
     */
    public void DeacreaseBalance(float newDecrease){
        this.locBalance -= newDecrease;
    }

    /**
     * Returns the distance in whole meters, stored as a float, or -1 when there is nothing to
     * compare.
     */
    public static float GetDistanceBetweenLocations(long clientId,String newLocation){
        ClientRepository clientRepository = new ClientRepository();

        // -1 is the "not measurable" result, and it is returned unchanged when the input check
        // fails.
        float distance = -1;

        // The non-short-circuit & evaluates both sides. A clientId of 0 or an empty newLocation
        // makes the check false, so the method returns -1.
        boolean isDataExists = (clientId > 0 & !Utils.stringIsNullOrEmpty(newLocation));

        if(isDataExists){

            // If findById returns null for this id, the getLocation call on the next line throws
            // NullPointerException.
            Client client = clientRepository.findById(clientId);

            String oldLocation = client.getLocation();

            // A client with no stored location cannot be measured, so the method returns -1 early.
            if(Utils.stringIsNullOrEmpty(oldLocation)){
                return -1;
            }

            // Locations are stored as "latitude,longitude"
            String[] oldLocationCoordinates = oldLocation.split(",");
            String[] newLocationCoordinates = newLocation.split(",");

            // distanceBetween writes the distance in meters into results[0]. A longer array would
            // also receive bearings, which are not needed here.
            float[] results = new float[1];
            // distanceBetween takes latitude first: "40.41,49.85" gives latitude 40.41 and longitude
            // 49.85. A value without a comma throws ArrayIndexOutOfBoundsException, and non-numeric
            // parts throw NumberFormatException.
            Location.distanceBetween(Double.valueOf(newLocationCoordinates[0]),
                    Double.valueOf(newLocationCoordinates[1]),Double.valueOf(oldLocationCoordinates[0]),
                    Double.valueOf(oldLocationCoordinates[1]),results);

            // The cast drops fractional meters: 152.7 becomes 152, which is then held as 152.0 in
            // the float result.
            distance = (int)results[0];
        }

        return  distance;
    }
}
