/*
 * Pairs a group list string with a weight.
 */
package com.qualezo.msoft.mplussf.Models;

public class MultiSelectSubPromo {
    private String groupList;
    private float weight;

    /**
     * The Float argument is unboxed into the float field, so a null weight throws
     * NullPointerException.
     */
    public MultiSelectSubPromo(String groupList, Float weight) {
        setGroupList(groupList);
        setWeight(weight);
    }

    public String getGroupList() {
        return groupList;
    }

    public void setGroupList(String groupList) {
        this.groupList = groupList;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
