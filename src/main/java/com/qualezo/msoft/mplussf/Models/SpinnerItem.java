package com.qualezo.msoft.mplussf.Models;

/**
 * One row of the combo dialog: text is shown, value is returned. id is a primitive long so that
 * callers can pass an int position as well as a record's Long id.
 */
public class SpinnerItem {
    private long id;
    private String text;
    private String value;

    public SpinnerItem(long id, String text, String value) {
        this.id = id;
        this.text = text;
        this.value = value;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
