/*
 * NewClient is an unpersisted form holder for a client being registered, holding contact, tax,
 * location and outlet details. All sixteen fields start as empty strings or false, so a fresh
 * instance never returns null. setDataFromInvoice overwrites all of them from an Invoice, which
 * can bring nulls back in.
 */
package com.qualezo.msoft.mplussf.Models.Client;

import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;

public class NewClient {

    private String note;
    private String address;
    private String voen;
    private String voenName;
    private String phoneNumber;
    private String clientName;
    private String objectName;
    private String districts;
    private String area;
    /**
     * employeeCount and cashCount are kept as text, not numbers, so any parsing is left to the
     * code that reads them.
     */
    private String employeeCount;
    private String cashCount;
    private boolean barcodeReader;
    private boolean selfService;
    private  String objectTypes;
    private String routeDays;
    private String coolerTypes;

    /**
     * These defaults mean that a form left unfilled yields "" and false rather than null.
     */
    public NewClient(){
        setNote("");
        setAddress("");
        setVoen("");
        setVoenName("");
        setPhoneNumber("");
        setClientName("");
        setObjectName("");
        setDistricts("");
        setArea("");
        setCashCount("");
        setEmployeeCount("");
        setBarcodeReader(false);
        setSelfService(false);
        setObjectTypes("");
        setRouteDays("");
        setCoolerTypes("");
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

    public void setAddress(String value) {
        this.address = value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String value) {
        this.note = value;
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


    /**
     * This copies every one of the sixteen fields from the invoice, so nothing set earlier
     * survives. A null invoice throws NullPointerException on the first getter, and any null the
     * invoice returns replaces the "" defaults.
     */
    public void setDataFromInvoice(Invoice invoice){
        setCoolerTypes(invoice.getCoolerTypes());
        setRouteDays(invoice.getRouteDays());
        setObjectTypes(invoice.getObjectTypes());
        setSelfService(invoice.isSelfService());
        setBarcodeReader(invoice.isBarcodeReader());
        setEmployeeCount(invoice.getEmployeeCount());
        setCashCount(invoice.getCashCount());
        setArea(invoice.getArea());
        setDistricts(invoice.getDistricts());
        setObjectName(invoice.getObjectName());
        setClientName(invoice.getClientName());
        setPhoneNumber(invoice.getPhoneNumber());
        setVoenName(invoice.getVoenName());
        setVoen(invoice.getVoen());
        setAddress(invoice.getAddress());
        setNote(invoice.getNote());
    }
}
