package com.qualezo.msoft.mplussf.Models;

import com.orm.SugarRecord;

/**
 * A client-specific price and discount for one product, stored in SALE_CASE. productId and
 * clientId hold the server ids, queried as PRODUCT_ID and CLIENT_ID.
 */
public class SaleCase extends SugarRecord {
    private long productId;
    private long clientId;
    private float price;
    private float discount;

    public SaleCase() {
    }

    public SaleCase(long productId, long clientId, float price, float discount) {
        this.productId = productId;
        this.clientId = clientId;
        this.price = price;
        this.discount = discount;
    }

    public long getProductId() {
        return productId;
    }

    public float getPrice() {
        return price;
    }

    public float getDiscount() {
        return discount;
    }
}
