/*
 * Parses a JSON reply into a Response that carries a data string, a success flag and a
 * description. Both FromJson overloads read the same keys and differ only in which exceptions they
 * absorb. A failed parse leaves isSucceed false and puts the exception message in description.
 */
package com.qualezo.msoft.mplussf.Models.Base;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    /**
     * Stays null after a failed parse, while a parsed reply without a "data" key gives an empty
     * string.
     */
    private String data;

    private boolean isSucceed;
    private String description;
    private String[] failureResult;

    public String[] getFailureResult() {
        return failureResult;
    }

    /**
     * Also clears the success flag, so storing failures always marks the response as failed.
     */
    public void setFailureResult(String[] failureResult) {
        setSucceed(false);
        this.failureResult = failureResult;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSucceed() {
        return this.isSucceed;
    }

    public void setSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Only the first entry of "failureResult" becomes the description, and the failureResult field
     * itself is not filled here. Example: {"isSucceed":false,"failureResult":["x","y"]} gives
     * description "x", data "" and isSucceed false. Any exception is caught.
     */
    public static Response FromJson(String jsonObject) {
        Response response = new Response();
        try {
            String data = "";
            boolean isSuccess = false;
            JSONObject jObj = new JSONObject(jsonObject);
            if (jObj.has("data"))
                data = jObj.getString("data");
            if (jObj.has("isSucceed"))
                isSuccess = jObj.getBoolean("isSucceed");
            if (jObj.has("failureResult")) {
                JSONArray failures = jObj.getJSONArray("failureResult");
                if (failures.length() > 0) {
                    String desc = failures.getString(0);
                    response.setDescription(desc);
                }

            }
            response.setData(data);
            response.setSucceed(isSuccess);
        } catch (Exception exc) {
            response.setDescription(exc.getMessage());
        }
        return response;
    }

    /**
     * Parses the same way as the one-argument overload, but only JSONException is caught, so other
     * exception types pass to the caller.
     */
    public static Response FromJson(String jsonObject, final Activity context) {

        Response response = new Response();
        try {
            String data = "";
            boolean isSuccess = false;
            JSONObject jObj = new JSONObject(jsonObject);
            if (jObj.has("data"))
                data = jObj.getString("data");
            if (jObj.has("isSucceed"))
                isSuccess = jObj.getBoolean("isSucceed");
            if (jObj.has("failureResult")) {
                JSONArray failures = jObj.getJSONArray("failureResult");
                if (failures.length() > 0) {
                    String desc = failures.getString(0);
                    response.setDescription(desc);
                }

            }
            response.setData(data);
            response.setSucceed(isSuccess);
        } catch (JSONException exc) {
            response.setDescription(exc.getMessage());
        }
        return response;
    }

}//Response
