package com.qualezo.msoft.mplussf.Models.Product;

import com.orm.SugarRecord;

/**
 * Maps a client category (CATEGORY_CODE) to one product code the client may buy, stored in
 * PRODUCT_CATEGORY.
 */
public class ProductCategory extends SugarRecord {
    private String categoryCode;
    private String productCode;

    public ProductCategory() {
    }

    public ProductCategory(String categoryCode, String productCode) {
        this.categoryCode = categoryCode;
        this.productCode = productCode;
    }

    public String getProductCode() {
        return productCode;
    }
}
