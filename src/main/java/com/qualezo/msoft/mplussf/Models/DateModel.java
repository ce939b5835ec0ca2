/*
 * Receives a date from Gson, which maps the JSON key "datetime" onto dateTime.
 */
package com.qualezo.msoft.mplussf.Models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DateModel {
    @SerializedName("datetime")
    private Date dateTime;

    public Date getDateTime() {
        return dateTime;
    }
}
