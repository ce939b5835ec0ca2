/*
 * Asks a public time service for the current time and returns a pair of a success flag and the
 * parsed date.
 */
package com.qualezo.msoft.mplussf.API;

import android.app.Activity;
import android.util.Pair;

import com.google.gson.Gson;
import com.qualezo.msoft.mplussf.Managers.HttpManager;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.DateModel;

import java.util.Date;

public class DateService {
    /**
     * Returns (true, date) only when a non-empty body parses into a DateModel. An empty or null
     * body gives (false, null). Any exception from the request, the JSON parse or getDateTime,
     * including a null parse result, is caught and also gives (false, null), so callers must check
     * the flag before they use the date.
     */
    public static Pair<Boolean, Date> getDateFromServer(final Activity activity) {
        Pair<Boolean, Date> serverTimeResponse;
        try {
            String url = ApiDestination.getDateFromServerUrl();
            String data = HttpManager.BaseRequestParseString(activity, "", url);
            if (!Utils.stringIsNullOrEmpty(data)) {
                Gson gson = new Gson();
                DateModel result = gson.fromJson(data, DateModel.class);
                Date date = result.getDateTime();
                serverTimeResponse = new Pair<>(true, date);
            } else {
                serverTimeResponse = new Pair<>(false, null);
            }
        } catch (Exception e) {
            serverTimeResponse = new Pair<>(false, null);
        }
        return serverTimeResponse;
    }
}
