/*
 * Holds the display data for one catalogue cell. Every field except currentAmount is set only by a
 * constructor, and only currentAmount has a setter, so it is the one value that can change after a
 * cell is built.
 */
package com.qualezo.msoft.mplussf.Models;

import android.graphics.Bitmap;

/**
 * A cell of the catalogue grid: either a product group (isGroup, name only) or a product.
 */
public class GridItem {
    private String name;
    private String code;
    private float currentAmount;
    private float rest;
    private float price;
    private String groupName;
    private Bitmap image;
    private boolean isGroup;

    /**
     * Group cell: code, groupName and image stay null, and currentAmount, rest and price stay 0.
     */
    public GridItem(String name) {
        this.name = name;
        this.isGroup = true;
    }

    /**
     * isGroup is taken from the caller, so this constructor can build a group cell as well as a
     * product cell.
     */
    public GridItem(String name, String code, float currentAmount, float rest, float price, String groupName, Bitmap image, boolean isGroup) {
        this.name = name;
        this.code = code;
        this.currentAmount = currentAmount;
        this.rest = rest;
        this.price = price;
        this.groupName = groupName;
        this.image = image;
        this.isGroup = isGroup;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public float getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(float currentAmount) {
        this.currentAmount = currentAmount;
    }

    public float getRest() {
        return rest;
    }

    public float getPrice() {
        return price;
    }

    public String getGroupName() {
        return groupName;
    }
}
