package com.qualezo.msoft.mplussf.Models;

public class MultiSelectSubPromo {
    private String groupList;
    private float amount;

    /**
     * A null weight throws NullPointerException when it is unboxed for setWeight.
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

    /**
     * Weight is kept in the field named amount.
     */
    public float getWeight() {
        return amount;
    }

    public void setWeight(float weight) {
        this.amount = weight;
    }
}
