/*
 * ClientExtraLine is a plain, unpersisted holder for one product line, with price, amount, VAT and
 * six discount percentages. getNetTotal computes the line total from price, amount, discount1,
 * discount2 and VAT. getAllDiscounts formats discount2 through discount6 as bracketed text.
 */
package com.qualezo.msoft.mplussf.Models.Client;

import com.qualezo.msoft.mplussf.Managers.Utils;

public class ClientExtraLine {

    private String productCode;
    private String productName;
    private float price;
    private float amount;
    private float vat;
    private float discount1;
    private float discount2;
    private float discount3;
    private float discount4;
    private float discount5;
    private float discount6;

    public ClientExtraLine(String productCode, String productName, float price, float amount,
                           float discount1, float discount2, float discount3, float discount4,
                           float discount5, float discount6, float vat){

        setVat(vat);
        setPrice(price);
        setAmount(amount);
        setDiscount1(discount1);
        setDiscount2(discount2);
        setDiscount3(discount3);
        setDiscount4(discount4);
        setDiscount5(discount5);
        setDiscount6(discount6);
        setProductCode(productCode);
        setProductName(productName);
    }

    public float getVat() {
        return vat;
    }

    public void setVat(float value) {
        this.vat = value;
    }

    public float getDiscount2() {
        return discount2;
    }

    public void setDiscount2(float discount2) {
        this.discount2 = discount2;
    }

    public float getDiscount1() {
        return discount1;
    }

    public void setDiscount1(float discount1) {
        this.discount1 = discount1;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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
     * The total is price times amount, reduced by discount1 and then by discount2 as compounding
     * percentages, then increased by VAT and rounded to 4 places by Utils.Round. For example, 10 ×
     * 3 = 30, then 10% off gives 27, 5% off gives 25.65, and 18% VAT gives 30.267. discount3 to
     * discount6 do not affect the result.
     */
    public float getNetTotal(){

        float total = this.price * this.amount;

        total = ((100 - this.discount1)  * total) / 100;

        total = ((100 - this.discount2)  * total) / 100;

        float vatTotal = ((100 + this.vat) * total) / 100;

        return Utils.Round(vatTotal, 4);
    }

    /**
     * discount1 is not included. With discount2 = 5 and the others 0, the result is
     * "[5.0][0.0][0.0][0.0][0.0]", because String.valueOf(float) always prints a decimal part.
     */
    public String getAllDiscounts(){

        return "["+String.valueOf(getDiscount2()) + "]" +
                "[" + String.valueOf(getDiscount3()) + "]"
                + "["+String.valueOf(getDiscount4()) + "]"
                + "[" + String.valueOf(getDiscount5()) + "]"
                + "[" + String.valueOf(getDiscount6()) + "]";

    }
}
