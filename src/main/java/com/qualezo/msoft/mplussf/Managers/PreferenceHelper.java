package com.qualezo.msoft.mplussf.Managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Uygulamanın özellikleri burda saklanır.
 */
public class PreferenceHelper {

    /**
     * Get Preference parameter Long type
     *
     * @param ctx - application context
     * @param key - key value
     * @return - parameter value
     */
    public static Long GetLongPreference(Context ctx, String key, long defaultValue) {
        // Reads from the app's default shared preferences, the same store every method here uses.
        // A missing key returns defaultValue.
        SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getLong(key, defaultValue);
    }

    /**
     * Get Preference parameter String
     *
     * @param ctx - application context
     * @param key - key value
     * @return - parameter value
     */
    public static String getStringPreference(Context ctx, String key, String defaultValue) {
        // A missing key returns defaultValue, which may itself be null.
        SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getString(key, defaultValue);
    }

    /**
     * Save the preference of the key in parameter value
     *
     * @param ctx   - application context
     * @param key   - preference key
     * @param value - preference value
     */
    public static void savePreference(Context ctx, String key, String value) {
        SharedPreferences preferenceValue = android.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor writer = preferenceValue.edit();
        writer.putString(key, value);
        // commit writes synchronously before returning, so a read made right after sees the new
        // value.
        writer.commit();
    }

    /**
     * Save the preference of the key in parameter value
     *
     * @param ctx   - application context
     * @param key   - preference key
     * @param value - preference value
     */
    public static void saveLongPreference(Context ctx, String key, long value) {
        SharedPreferences preferenceValue = android.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor writer = preferenceValue.edit();
        writer.putLong(key, value);
        // Stored as a long, so the key must be read back with GetLongPreference, not
        // getStringPreference.
        writer.commit();
    }
}
