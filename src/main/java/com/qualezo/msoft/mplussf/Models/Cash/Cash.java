/*
 * Cash is a cash-payment record that Sugar ORM stores in the CASHES table and Gson turns into
 * JSON, with each field annotated for one or both of these uses. Fields marked @Expose travel in
 * JSON under their @SerializedName keys: for example, amount is sent as "Sum", comment2 as
 * "Payment" and cashCard as "CashCode". The two constructors fill a record from loose values, and
 * the accessors do plain reads and writes with no checks.
 */
package com.qualezo.msoft.mplussf.Models.Cash;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;

import java.util.Date;

@Table(name = "CASHES")
public class Cash extends SugarRecord {

    @Expose
    @SerializedName("Image")
    private byte[] image;
    @Expose
    @SerializedName("AgentCode")
    @Ignore
    private String agentCode;
    @Expose
    @SerializedName("ClientCode")
    private String clientCode;
    @Column(name = "Location")
    private String location;
    @Column(name = "CashCard")
    @Expose
    @SerializedName("CashCode")
    private String cashCard;
    @Expose
    @SerializedName("Description")
    private String description;
    @Column(name = "CANCELLED")
    private boolean isCancelled;
    @Column(name = "READONLY")
    private boolean isReadonly;
    @Column(name="GUID")
    @Expose
    @SerializedName("Guid")
    private String guid;
    @Column(name = "AMOUNT")
    @Expose
    @SerializedName("Sum")
    private float amount;
    @Column(name = "Status")
    private Constants.Statuses status;
    @Column(name = "STFICHEREF")
    private long invoiceId;
    @Column(name = "AutoCash")
    private boolean autoCash;
    @Column(name = "Comment2")
    @Expose
    @SerializedName("Payment")
    private String comment2;
    @Column(name = "Comment1")
    @Expose
    @SerializedName("Comment")
    private String comment1;
    /**
     * operationDate is public, so callers can change it directly without going through
     * setOperationDate.
     */
    @Column(name = "DATE_")
    @Expose
    @SerializedName("Date")
    public Date operationDate;

    @Column(name = "CLIENTREF")
    private long clientId;

    public Cash() {
    }

    /**
     * Passing a null amount throws NullPointerException, because the Float is unboxed into
     * setAmount(float).
     */
    public Cash(long id,String guid, Float amount, long clientRef, long invoiceRef, boolean autoCash, String payment, String comment,
                String cashCode, Date operationDate, String location, String description, Constants.Statuses status, String clientCode){

        // The id is applied only when positive. With 0 or less, the record keeps no id, and Sugar
        // assigns one when the record is saved.
        if(id > 0){
            setId(id);
        }

        // invoiceId has no setter in this class, so besides Sugar loading it from STFICHEREF,
        // these constructors are the only place it is set.
        invoiceId = invoiceRef;
        setGuid(guid);
        setAmount(amount);
        setClientId(clientRef);
        setOperationDate(operationDate);
        setComment2(payment);
        setComment1(comment);
        setAutoCash(autoCash);
        setCashCard(cashCode);
        setLocation(location);
        setStatus(status);
        setDescription(description);
        setClientCode(clientCode);

    }

    /**
     * Unlike the constructor above, this one never sets the id or clientCode, and it also unboxes
     * amount, so a null amount throws.
     */
    public Cash(String guid, Float amount, long clientRef, long invoiceRef, boolean autoCash, String payment, String comment,
                       String cashCode, Date operationDate, String location, String description, Constants.Statuses status){
        setGuid(guid);
        setAmount(amount);
        setClientId(clientRef);
        setAutoCash(autoCash);
        setComment2(payment);
        setComment1(comment);
        setCashCard(cashCode);
        setOperationDate(operationDate);
        setLocation(location);
        setStatus(status);
        setDescription(description);
        invoiceId = invoiceRef;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCashCard() {
        return cashCard;
    }

    public void setCashCard(String cashCard) {
        this.cashCard = cashCard;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public long getInvoiceId() {
        return invoiceId;
    }

    public boolean getAutoCash() {
        return autoCash;
    }

    public void setAutoCash(boolean autoCash) {
        this.autoCash = autoCash;
    }

    public String getComment2() {
        return comment2;
    }

    public void setComment2(String payment) {
        this.comment2 = payment;
    }

    public String getComment1() {
        return comment1;
    }

    public void setComment1(String comment) {
        this.comment1 = comment;
    }

    public Date getOperationDate() {
        return operationDate;
    }

    public void setOperationDate(Date operation_date) {
        this.operationDate = operation_date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long client_ref) {
        this.clientId = client_ref;
    }

    public Constants.Statuses getStatus() {
        return status;
    }

    public void setStatus(Constants.Statuses status) {
        this.status = status;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }
}
