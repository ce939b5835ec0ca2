package com.qualezo.msoft.mplussf.Models.Product;

import com.orm.SugarRecord;

/**
 * A product package from the export's "pck" list, stored in PACKAGE. Callers outside this package
 * must import or fully qualify it, or Package means java.lang.Package.
 */
public class Package extends SugarRecord {
    private String productCode;
    private String name;
    private float quantity;
    private float price;
    private float discount;

    public Package() {
    }

    /**
     * productCode is the export's "pc" and name its "nm". Null numbers throw NullPointerException
     * when unboxed.
     */
    public Package(String productCode, String name, Float quantity, Float price, Float discount) {
        this.productCode = productCode;
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.discount = discount;
    }
}
