package com.qualezo.msoft.mplussf.Models.WareHouse;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

/**
 * A stock warehouse from the export's "bh" list. indexx is the warehouse's position in that list
 * and picks the stock column "REST_INVENTORY" + indexx of PRODUCT. The field is not called index
 * because INDEX is an SQL keyword.
 */
@Table(name = "WareHouses")
public class WareHouses extends SugarRecord {
    private String code;
    private String name;
    private int indexx;

    public WareHouses() {
    }

    /**
     * indexx is taken from the number of rows already stored. DataInserter.insertWareHouses clears
     * the table first and saves the warehouses one by one in server order, so each one gets its
     * 0-based position in the list the server sent.
     */
    public WareHouses(String code, String name) {
        this.code = code;
        this.name = name;
        this.indexx = (int) WareHouses.count(WareHouses.class);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getIndexx() {
        return indexx;
    }

    public void setIndexx(int indexx) {
        this.indexx = indexx;
    }
}
