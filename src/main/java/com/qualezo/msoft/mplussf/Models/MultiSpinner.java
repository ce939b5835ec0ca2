package com.qualezo.msoft.mplussf.Models;

/**
 * One option of the multi-choice ("gift campaign") list in the system settings, "msd". Options
 * with the same index form a group in which one is checked. Configuration saves the list with Gson
 * and reads it back by the keys "index" and "data", so these field names must stay.
 */
public class MultiSpinner {
    private int index;
    private String data;
    private boolean checked;

    public MultiSpinner(int index, String data, boolean checked) {
        this.index = index;
        this.data = data;
        this.checked = checked;
    }

    public int getIndex() {
        return index;
    }

    public String getData() {
        return data;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
