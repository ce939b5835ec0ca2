package com.qualezo.msoft.mplussf.Models.Product;

import com.orm.SugarRecord;

/**
 * An extra barcode of a product, stored in PRODUCT_BARCODE. A scan adds coefficient units of the
 * product with code productCode.
 */
public class ProductBarcode extends SugarRecord {
    private String barcode;
    private String productCode;
    private float coefficient;

    public ProductBarcode() {
    }

    /**
     * A null coefficient throws NullPointerException when unboxed.
     */
    public ProductBarcode(String barcode, String productCode, Float coefficient) {
        this.barcode = barcode;
        this.productCode = productCode;
        this.coefficient = coefficient;
    }

    public String getProductCode() {
        return productCode;
    }

    public float getCoefficient() {
        return coefficient;
    }
}
