/*
 * Sets the JVM default time zone to the configured zone, but only when the configuration reads
 * dates from the server.
 */
package com.qualezo.msoft.mplussf.Managers;

import android.content.Context;

import com.qualezo.msoft.mplussf.Models.Config.Configuration;

import java.util.TimeZone;

public class TimeZoneHelper {
    public static void changeTimeZone(Context context) {
        Configuration config = Configuration.Factory(context);
        if (config.isReadDateFromServer()) {
            TimeZone.setDefault(TimeZone.getTimeZone(config.getCurrentTimeZone()));
        }
    }
}
