/*
 * Describes a unit by its name, a position index and a coefficient. The fields are public, so they
 * can also be set without the setters.
 */
package com.qualezo.msoft.mplussf.Models;

public class UnitModel {
    public String name;
    public short indexx;
    public float coefficient;

    /**
     * The Float coefficient is unboxed, so passing null throws NullPointerException.
     */
    public UnitModel(String name, Float coefficient, short index) {
        setName(name);
        setCoefficient(coefficient);
        setIndexx(index);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public short getIndexx() {
        return indexx;
    }

    public void setIndexx(short index) {
        this.indexx = index;
    }

    public float getCoefficient() {
        return coefficient;
    }

    public void setCoefficient(float coefficient) {
        this.coefficient = coefficient;
    }


}
