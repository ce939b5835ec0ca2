package com.qualezo.msoft.mplussf.Models.Product;

import com.orm.SugarRecord;

/**
 * One product's parked amount in a basket package, stored in PRODUCT_ARCHIVE. code is the package
 * number (column CODE), not the product code.
 */
public class ProductArchive extends SugarRecord {
    private int code;
    private String productCode;
    private float amount;

    public ProductArchive() {
    }

    public ProductArchive(int code, String productCode, float amount) {
        this.code = code;
        this.productCode = productCode;
        this.amount = amount;
    }

    public String getProductCode() {
        return productCode;
    }

    public float getAmount() {
        return amount;
    }
}
