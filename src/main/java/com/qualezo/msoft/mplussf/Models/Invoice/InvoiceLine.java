/*
 * Models one stock line of an invoice as a Sugar ORM record in table STLINE and as a compact Gson
 * payload. invoiceId (column STFICHEREF) ties the line to its Invoice header, while the JSON
 * identifies the product by productCode rather than the local productId. Quantity edits go through
 * addAmount and subAmount, and getAllDiscounts formats the five extra discount levels into one
 * bracketed string.
 */
package com.qualezo.msoft.mplussf.Models.Invoice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;

import java.util.Date;

@Table(name = "STLINE")
public class InvoiceLine extends SugarRecord {
    @Column(name = "TRCODE")
    private short trCode;
    @Column(name = "DATE_")
    private Date date;
    /**
     * Row id of the owning Invoice; not exposed. In JSON a line appears inside its Invoice's ln
     * list instead.
     */
    @Column(name = "STFICHEREF")
    private long invoiceId;
    @Column(name = "STFICHELNNO")
    private short lineNumber;
    /**
     * Public local product reference, stored as STOCKREF but not exposed; productCode (key pc) is
     * what the JSON carries.
     */
    @Column(name = "STOCKREF")
    public long productId;
    /**
     * Exposed keys are single letters here: a for amount, d for discount, p for price, v for vat
     * and l for the line type.
     */
    @Column(name = "AMOUNT")
    @Expose
    @SerializedName("a")
    private float amount;
    @Column(name = "DISCOUNT")
    @Expose
    @SerializedName("d")
    private float discount;
    @Column(name = "PRICE")
    @Expose
    @SerializedName("p")
    private float price;
    /**
     * Stored but not exposed, and nothing in this class recomputes it from amount, price or
     * discounts.
     */
    @Column(name = "TOTAL")
    private float total;
    @Column(name = "PRCLIST")
    private short priceType;
    @Column(name = "CHANGEABLEPROMO")
    private float changeablePromo;
    @Column(name = "VAT")
    @Expose
    @SerializedName("v")
    private float vat;
    @Column(name = "Comment")
    private String comment;
    /**
     * Public field, stored as MANUALDISCOUNT but not exposed in the JSON.
     */
    @Column(name = "MANUALDISCOUNT")
    public float manualDiscount;
    @Expose
    @SerializedName("l")
    @Column(name = "LINETYPE")
    public short type;

    @Expose
    @SerializedName("pc")
    private String productCode;

    /**
     * discount2 to discount6 each have a column and a d-numbered key, while the base discount
     * field is sent as d.
     */
    @Expose
    @SerializedName("d2")
    @Column(name = "DISCOUNT2")
    private float discount2;

    @Expose
    @SerializedName("d3")
    @Column(name = "DISCOUNT3")
    private float discount3;

    @Expose
    @SerializedName("d4")
    @Column(name = "DISCOUNT4")
    private float discount4;

    @Expose
    @SerializedName("d5")
    @Column(name = "DISCOUNT5")
    private float discount5;

    @Expose
    @SerializedName("d6")
    @Column(name = "DISCOUNT6")
    private float discount6;

    @Expose
    @SerializedName("ss")
    private String seperatedSymbol;

    @Expose
    @SerializedName("scnt")
    private int scanCount;


    @Ignore
    private String productName;

    /**
     * Used by Sugar ORM and Gson to create instances; all fields start at Java defaults.
     */
    public InvoiceLine() {
    }

    public String getSeperatedSymbol() {
        return seperatedSymbol;
    }

    public void setSeperatedSymbol(String seperatedSymbol) {
        this.seperatedSymbol = seperatedSymbol;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getScanCount() {
        return scanCount;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public float getDiscount2() {
        return discount2;
    }

    public void setDiscount2(float discount2) {
        this.discount2 = discount2;
    }

    public float getDiscount3() {
        return discount3;
    }

    public void setDiscount3(float discount3) {
        this.discount3 = discount3;
    }

    public float getDiscount4() {
        return discount4;
    }

    public void setDiscount4(float discount4) {
        this.discount4 = discount4;
    }

    public float getDiscount5() {
        return discount5;
    }

    public void setDiscount5(float discount5) {
        this.discount5 = discount5;
    }

    public float getDiscount6() {
        return discount6;
    }

    public void setDiscount6(float discount6) {
        this.discount6 = discount6;
    }

    /**
     * Rebuilds a full line: setId assigns the SugarRecord id, some fields are assigned directly
     * and others through setters, with the same effect since those setters only assign.
     * productName is kept in memory only, and dt2 to dt6 fill discount2 to discount6 in order.
     */
    public InvoiceLine(long id, long productId, String productCode, String productName, short type, short _trCode, Date _date, long _invoiceId, short _lineNumber,
                       float _amount, float _discount, float _price, float _total,
                       short _priceType, float _changeablePromo, float _vat, String _comment,
                       float manualDiscount, String seperatedSymb,
                       float dt2, float dt3, float dt4, float dt5, float dt6, int scanCount) {
        setId(id);
        setProductId(productId);
        setType(type);
        trCode = _trCode;
        date = _date;
        this.invoiceId = _invoiceId;
        this.lineNumber = _lineNumber;
        this.amount = _amount;
        this.discount = _discount;
        this.price = _price;
        this.total = _total;
        this.priceType = _priceType;
        this.changeablePromo = _changeablePromo;
        this.vat = _vat;
        this.comment = _comment;
        this.productName = productName;
        this.productCode = productCode;
        setSeperatedSymbol(seperatedSymb);
        setManualDiscount(manualDiscount);
        setDiscount2(dt2);
        setDiscount3(dt3);
        setDiscount4(dt4);
        setDiscount5(dt5);
        setDiscount6(dt6);
        setScanCount(scanCount);
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public float getManualDiscount() {
        return this.manualDiscount;
    }

    public void setManualDiscount(float value) {
        this.manualDiscount = value;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public short getTrCode() {
        return trCode;
    }

    public void setTrCode(short _trCode) {
        this.trCode = _trCode;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date _date) {
        this.date = _date;
    }

    public long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(long _invoiceId) {
        this.invoiceId = _invoiceId;
    }

    public short getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(short _lineNumber) {
        this.lineNumber = _lineNumber;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float _amount) {
        this.amount = _amount;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float _discount) {
        this.discount = _discount;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float _price) {
        this.price = _price;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float _total) {
        this.total = _total;
    }

    public short getPriceType() {
        return priceType;
    }

    public void setPriceType(short _priceType) {
        this.priceType = _priceType;
    }

    public float getChangeablePromo() {
        return changeablePromo;
    }

    public void setChangeablePromo(float _changeablePromo) {
        this.changeablePromo = _changeablePromo;
    }

    public float getVat() {
        return vat;
    }

    public void setVat(float _vat) {
        this.vat = _vat;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String _comment) {
        this.comment = _comment;
    }

    /**
     * Adjusts only amount. With amount 3, addAmount(2) gives 5 while total keeps its old value
     * until it is set separately.
     */
    public void addAmount(float _amount) {
        amount += _amount;
    }

    /**
     * No lower bound: an amount of 1 minus 2 leaves -1.
     */
    public void subAmount(float _amount) {
        amount -= _amount;
    }

    /**
     * Formats discount2 to discount6 and leaves out discount. With 5 followed by zeros, the result
     * is "[5.0][0.0][0.0][0.0][0.0]".
     */
    public String getAllDiscounts() {
        return "[" + String.valueOf(getDiscount2())
                + "][" + String.valueOf(getDiscount3())
                + "][" + String.valueOf(getDiscount4())
                + "][" + String.valueOf(getDiscount5())
                + "][" + String.valueOf(getDiscount6()) + "]";
    }
}
