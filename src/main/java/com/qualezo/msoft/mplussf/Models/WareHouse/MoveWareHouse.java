/*
 * Persists a warehouse entry with a name, number and movement type as a Sugar ORM row in
 * MoveWareHouses, and converts string codes into that type.
 */
package com.qualezo.msoft.mplussf.Models.WareHouse;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table(name = "MoveWareHouses")
public class MoveWareHouse extends SugarRecord {
    private String name;

    private String number;
    private WareHouseTypes type;

    public MoveWareHouse() {
    }


    /**
     * No id is set here, so saving a new object lets the database assign one.
     */
    public MoveWareHouse(String number, String name, WareHouseTypes type) {
        this.setName(name);
        this.setNumber(number);
        this.setType(type);
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public WareHouseTypes getType() {
        return this.type;
    }

    public void setType(WareHouseTypes type) {
        this.type = type;
    }

    /**
     * Puts the number in parentheses after the name, so name Main and number 12 give "Main (12)".
     * A null field prints as the text null.
     */
    public String getInfo() {
        return getName() + " (" + getNumber() + ")";
    }


    public enum WareHouseTypes {
        Input, OutPut, Neutural, Counting
    }

    /**
     * The codes "0", "1" and "2" select Input, OutPut and Neutural, and every other string, such
     * as "3" or "x", yields Counting. A null value throws NullPointerException from the String
     * switch.
     */
    public static WareHouseTypes GetWareHouseType(String value) {
        switch (value) {
            case "0":
                return WareHouseTypes.Input;
            case "1":
                return WareHouseTypes.OutPut;
            case "2":
                return WareHouseTypes.Neutural;
            default:
                return WareHouseTypes.Counting;
        }
    }
}
