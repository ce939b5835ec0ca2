package com.qualezo.msoft.mplussf.Models;

import com.orm.SugarRecord;

/**
 * A price list, stored in PRICE_TYPE. type N selects the product column "PRICE" + N.
 */
public class PriceType extends SugarRecord {
    private String name;
    private int type;

    /**
     * Also used for "no matching price type": name stays null and type 0.
     */
    public PriceType() {
    }

    public PriceType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
