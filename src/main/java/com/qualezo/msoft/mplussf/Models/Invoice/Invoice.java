/*
 * Models one invoice or order header that is both a Sugar ORM record in table Invoices and a Gson
 * payload with short JSON keys. @Column names fix the stored column, while @Expose plus
 * @SerializedName choose which fields a Gson that honors @Expose sends, and under which key. Line
 * items travel in the @Ignore lines list, which is kept out of this table; each InvoiceLine
 * carries the header's id as invoiceId instead. setNewClientData copies the registration details
 * of a NewClient onto the header so both go out together.
 */
package com.qualezo.msoft.mplussf.Models.Invoice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualezo.msoft.mplussf.Models.Client.NewClient;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;

import java.util.Date;
import java.util.List;

@Table(name = "Invoices")
public class Invoice extends SugarRecord {
    /**
     * Stored in column FICHENO but not exposed, so it is absent from the JSON. It is unrelated to
     * the separate ficheNo field further below.
     */
    @Column(name = "FICHENO")
    private String number;
    /**
     * Public, so it can be read or written directly as well as through getTrCode and setTrCode.
     */
    @Column(name = "TRCODE")
    @SerializedName("trc")
    @Expose
    public short trCode;
    /**
     * Stored in column DATE_ and sent as d. Unless the Gson instance sets a date format, Gson's
     * default locale-based date format is used for it.
     */
    @Column(name = "DATE_")
    @Expose
    @SerializedName("d")
    private Date date;
    /**
     * Not exposed; the JSON carries the client as clientCode under key cc.
     */
    @Column(name = "CLIENTREF")
    private long clientId;
    @Column(name = "CLIENTDISCOUNT")
    @Expose
    @SerializedName("dsc")
    private float clientDiscount;
    /**
     * totalDiscounted, totalDiscounts, totalVat and priceType are stored but not exposed. Only
     * netTotal (key t) and clientDiscount (key dsc) carry amounts in the JSON header.
     */
    @Column(name = "TOTALDISCOUNTED")
    private float totalDiscounted;
    @Column(name = "TOTALDISCOUNTS")
    private float totalDiscounts;
    @Column(name = "NETTOTAL")
    @Expose
    @SerializedName("t")
    private float netTotal;
    @Column(name = "PRCLIST")
    private short priceType;
    /**
     * Sent as g and stored in column GUID. The constructor takes it as given, so no value is
     * generated here.
     */
    @Column(name = "GUID")
    @Expose
    @SerializedName("g")
    private String guid;

    @Column(name = "Comment1")
    @Expose
    @SerializedName("c1")
    private String comment1;

    /**
     * Serialized under key p rather than a c2 key, while comment1, comment3 and comment4 use c1,
     * c3 and c4.
     */
    @Column(name = "Comment2")
    @Expose
    @SerializedName("p")
    private String comment2;

    /**
     * Stored in column DELIVERYDATE_ but not exposed, so the delivery date is left out of the JSON
     * while date is sent.
     */
    @Column(name = "DELIVERYDATE_")
    private Date deliveryDate;
    /**
     * Mapped to column StoreID and JSON key w. inWareHouseCode next to it is exposed as iw but has
     * no explicit column name.
     */
    @Column(name = "StoreID")
    @Expose
    @SerializedName("w")
    private String wareHouseCode;
    @Expose
    @SerializedName("iw")
    private String inWareHouseCode;
    @Expose
    @SerializedName("chc")
    private boolean checkCampaign;
    @Expose
    @SerializedName("cd")
    private boolean checkDiscount;
    /**
     * Kept as a plain string in column Location and key l; nothing here parses or checks it.
     */
    @Column(name = "Location")
    @Expose
    @SerializedName("l")
    private String location;
    @Column(name = "TotalVat")
    private float totalVat;
    @Column(name = "DeliveryAdress")
    @Expose
    @SerializedName("da")
    private String deliveryAddress;
    @Column(name = "Comment3")
    @Expose
    @SerializedName("c3")
    private String comment3;
    @Column(name = "Comment4")
    @Expose
    @SerializedName("c4")
    private String comment4;


    @Expose
    @SerializedName("dc")
    private String description;
    private String promoData;
    @Expose
    @SerializedName("spp")
    private boolean seperatePromotions;
    /**
     * Sent as cc. It is set independently of clientId, so nothing here keeps the two in step.
     */
    @Expose
    @SerializedName("cc")
    private String clientCode;
    @Ignore
    @Expose
    @SerializedName("ln")
    private List<InvoiceLine> lines;
    /**
     * Not exposed, so it is left out of the JSON.
     */
    private Constants.Statuses status;


    /**
     * The fields from here to employeeCount mirror NewClient and are filled together by
     * setNewClientData. Their JSON keys all start with n.
     */
    @Expose
    @SerializedName("ncc")
    private String cashCount;
    @Expose
    @SerializedName("nbr")
    private boolean barcodeReader;
    @Expose
    @SerializedName("nss")
    private boolean selfService;
    @Expose
    @SerializedName("not")
    private String objectTypes;
    @Expose
    @SerializedName("nrd")
    private String routeDays;
    @Expose
    @SerializedName("nct")
    private String coolerTypes;
    @Expose
    @SerializedName("nad")
    private String address;
    @Expose
    @SerializedName("nnt")
    private String note;
    @Expose
    @SerializedName("ncn")
    private String clientName;
    @Expose
    @SerializedName("nv")
    private String voen;
    @Expose
    @SerializedName("nvn")
    private String voenName;
    @Expose
    @SerializedName("npn")
    private String phoneNumber;
    @Expose
    @SerializedName("non")
    private String objectName;
    @Expose
    @SerializedName("nd")
    private String districts;
    @Expose
    @SerializedName("na")
    private String area;
    @Expose
    @SerializedName("nec")
    private String employeeCount;
    /**
     * image and ficheNo are neither exposed nor given a column name, and the long constructor sets
     * neither.
     */
    private byte[] image;
    private String ficheNo;

    /**
     * Public field with key cgc, also reachable through getCheckGpsControl and setCheckGpsControl.
     */
    @Expose
    @SerializedName("cgc")
    public boolean checkGpsControl;

    /**
     * Defaults to Standart for objects built with the no-argument constructor; not exposed.
     */
    private Constants.InvoiceType type = Constants.InvoiceType.Standart;

    /**
     * Used by Sugar ORM and Gson to instantiate records before fields are filled. It leaves type
     * at Standart and every other field at Java defaults.
     */
    public Invoice() {
    }

    public Constants.InvoiceType getType() {
        return type;
    }

    public void setType(Constants.InvoiceType type) {
        this.type = type;
    }

    public boolean getCheckGpsControl() {
        return checkGpsControl;
    }

    public void setCheckGpsControl(boolean checkGpsControl) {
        this.checkGpsControl = checkGpsControl;
    }

    /**
     * Restores a full header: setId assigns the SugarRecord id, and every other argument goes
     * through its setter. The argument order is totalDiscounts then totalDiscounted, the reverse
     * of the field order. Lines, image, ficheNo and the new-client fields are not set here.
     */
    public Invoice(long id, Constants.InvoiceType invoiceType, String _number, short _trCode, Date _date, long _clientId, float _clientDiscount, float _totalDiscounts, float _totalDiscounted,
                   float _netTotal, short _priceType, String _guid, String _comment1, String _comment2,
                   Date _deliveryDate, String wareHouseCode, String inWareHouseCode, String _location,
                   float _totalVat, String _deliveryAddress, String _comment3, String _comment4, String _clientCode,
                   String _description, Constants.Statuses _status, boolean _checkCampaign, boolean _checkDiscount, boolean _checkGpsControl,
                   String _promoData, boolean isSeperatePromos) {
        setId(id);
        setClientCode(_clientCode);
        setDescription(_description);
        setStatus(_status);
        setNumber(_number);
        setTrCode(_trCode);
        setDate(_date);
        setClientId(_clientId);
        setClientDiscount(_clientDiscount);
        setTotalDiscounted(_totalDiscounted);
        setTotalDiscounts(_totalDiscounts);
        setNetTotal(_netTotal);
        setPriceType(_priceType);
        setGuid(_guid);
        setComment1(_comment1);
        setComment2(_comment2);
        setDeliveryDate(_deliveryDate);
        setWareHouseCode(wareHouseCode);
        setInWareHouseCode(inWareHouseCode);
        setLocation(_location);
        setTotalVat(_totalVat);
        setDeliveryAddress(_deliveryAddress);
        setComment3(_comment3);
        setComment4(_comment4);
        setCheckCampaign(_checkCampaign);
        setCheckDiscount(_checkDiscount);
        setCheckGpsControl(_checkGpsControl);
        setType(invoiceType);
        setPromoData(_promoData);
        setSeperatePromotions(isSeperatePromos);

    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public short getTrCode() {
        return trCode;
    }

    public void setTrCode(short trCode) {
        this.trCode = trCode;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public float getClientDiscount() {
        return clientDiscount;
    }

    public void setClientDiscount(float clientDiscount) {
        this.clientDiscount = clientDiscount;
    }

    public float getTotalDiscounts() {
        return totalDiscounts;
    }

    public void setTotalDiscounts(float totalDiscounts) {
        this.totalDiscounts = totalDiscounts;
    }

    public float getTotalDiscounted() {
        return totalDiscounted;
    }

    public void setTotalDiscounted(float totalDiscounted) {
        this.totalDiscounted = totalDiscounted;
    }

    public float getNetTotal() {
        return netTotal;
    }

    public void setNetTotal(float netTotal) {
        this.netTotal = netTotal;
    }

    public short getPriceType() {
        return priceType;
    }

    public void setPriceType(short priceType) {
        this.priceType = priceType;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getComment1() {
        return comment1;
    }

    public void setComment1(String comment1) {
        this.comment1 = comment1;
    }

    public String getComment2() {
        return comment2;
    }

    public void setComment2(String comment2) {
        this.comment2 = comment2;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getWareHouseCode() {
        return wareHouseCode;
    }

    public void setWareHouseCode(String storeId) {
        this.wareHouseCode = storeId;
    }

    public String getInWareHouseCode() {
        return inWareHouseCode;
    }

    public void setInWareHouseCode(String code) {
        this.inWareHouseCode = code;
    }

    public boolean getCheckCampaign() {
        return checkCampaign;
    }

    public void setCheckCampaign(boolean checkCampaign) {
        this.checkCampaign = checkCampaign;
    }

    public boolean getCheckDiscount() {
        return checkDiscount;
    }

    public void setCheckDiscount(boolean checkDiscount) {
        this.checkDiscount = checkDiscount;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isSeperatePromotions() {
        return seperatePromotions;
    }

    public void setSeperatePromotions(boolean seperatePromotions) {
        this.seperatePromotions = seperatePromotions;
    }

    public float getTotalVat() {
        return totalVat;
    }

    public void setTotalVat(float totalVat) {
        this.totalVat = totalVat;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getPromoData() {
        return promoData;
    }

    public void setPromoData(String promoData) {
        this.promoData = promoData;
    }

    public String getComment3() {
        return comment3;
    }

    public void setComment3(String comment3) {
        this.comment3 = comment3;
    }

    public String getComment4() {
        return comment4;
    }

    public void setComment4(String comment4) {
        this.comment4 = comment4;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public List<InvoiceLine> getLines() {
        return lines;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up in the invoice.
     */
    public void setLines(List<InvoiceLine> lines) {
        this.lines = lines;
    }

    public Constants.Statuses getStatus() {
        return status;
    }

    public void setStatus(Constants.Statuses status) {
        this.status = status;
    }

    public String getFicheNo() {
        return ficheNo;
    }

    public void setFicheNo(String ficheNo) {
        this.ficheNo = ficheNo;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getVoen() {
        return voen;
    }

    public void setVoen(String voen) {
        this.voen = voen;
    }

    public String getVoenName() {
        return voenName;
    }

    public void setVoenName(String voenName) {
        this.voenName = voenName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getDistricts() {
        return districts;
    }

    public void setDistricts(String districts) {
        this.districts = districts;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getEmployeeCount() {
        return employeeCount;
    }

    public void setEmployeeCount(String employeeCount) {
        this.employeeCount = employeeCount;
    }

    public String getCashCount() {
        return cashCount;
    }

    public void setCashCount(String cashCount) {
        this.cashCount = cashCount;
    }

    public boolean isBarcodeReader() {
        return barcodeReader;
    }

    public void setBarcodeReader(boolean barcodeReader) {
        this.barcodeReader = barcodeReader;
    }

    public boolean isSelfService() {
        return selfService;
    }

    public void setSelfService(boolean selfService) {
        this.selfService = selfService;
    }

    public String getObjectTypes() {
        return objectTypes;
    }

    public void setObjectTypes(String objectTypes) {
        this.objectTypes = objectTypes;
    }

    public String getRouteDays() {
        return routeDays;
    }

    public void setRouteDays(String routeDays) {
        this.routeDays = routeDays;
    }

    public String getCoolerTypes() {
        return coolerTypes;
    }

    public void setCoolerTypes(String coolerTypes) {
        this.coolerTypes = coolerTypes;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Copies sixteen fields from a NewClient, including its two booleans, and leaves clientCode,
     * clientId and every other header field untouched. A null argument throws NullPointerException
     * on the first getter call.
     */
    public void setNewClientData(NewClient data) {
        setClientName(data.getClientName());
        setVoen(data.getVoen());
        setVoenName(data.getVoenName());
        setPhoneNumber(data.getPhoneNumber());
        setObjectTypes(data.getObjectTypes());
        setObjectName(data.getObjectName());
        setDistricts(data.getDistricts());
        setArea(data.getArea());
        setEmployeeCount(data.getEmployeeCount());
        setCashCount(data.getCashCount());
        setBarcodeReader(data.isBarcodeReader());
        setSelfService(data.isSelfService());
        setRouteDays(data.getRouteDays());
        setCoolerTypes(data.getCoolerTypes());
        setAddress(data.getAddress());
        setNote(data.getNote());
    }
}
