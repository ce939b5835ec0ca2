/*
 * Reads a named field from a JSONObject and returns the given default when the field is missing or
 * cannot be read as the requested type.
 */
package com.qualezo.msoft.mplussf.Managers;

import org.json.JSONObject;

public class JsonHelper {

    public static String getJsonString(JSONObject item, String attrName, String defaultField) {
        try {
            return item.has(attrName) ? item.getString(attrName) : defaultField;
        } catch (Exception e) {
            return defaultField;
        }
    }

    public static Boolean getJsonBoolean(JSONObject item, String attrName, boolean defaultField) {
        try {
            return item.has(attrName) ? item.getBoolean(attrName) : defaultField;
        } catch (Exception e) {
            return defaultField;
        }
    }

    public static Float getJsonFloat(JSONObject item, String attrName, float defaultField) {
        try {
            // The value is read as a string, passed through Utils.ReplaceFloatSymbol and then
            // parsed; text that fails to parse returns the default.
            return item.has(attrName) ? Float.parseFloat(Utils.ReplaceFloatSymbol(item.getString(attrName))) : defaultField;
        } catch (Exception e) {
            return defaultField;
        }
    }

    public static int getJsonInteger(JSONObject item, String attrName, int defaultField) {
        try {
            return item.has(attrName) ? item.getInt(attrName) : defaultField;
        } catch (Exception e) {
            return defaultField;
        }
    }
}
