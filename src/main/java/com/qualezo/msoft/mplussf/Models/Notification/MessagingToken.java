/*
 * Holds a push-messaging token with an agent code and two flags, refreshed and registered, and
 * stores the whole object as Gson JSON under the preference key "messagingTokenModel".
 * SavePreference writes that JSON and FromJson reads it back under the same key, so the two
 * literals must stay equal. ToJson produces the same JSON for any instance without storing it.
 */
package com.qualezo.msoft.mplussf.Models.Notification;

import android.content.Context;

import com.google.gson.Gson;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Managers.Utils;

public class MessagingToken {
    private String token;

    /**
     * Not set by the constructor, so it stays null until setAgentCode is called or a stored JSON
     * value supplies it.
     */
    public String agentCode;

    private boolean isRefreshed;
    private boolean isRegistered;

    public MessagingToken(String token, boolean isRefreshed, boolean isRegistered){
        setToken(token);
        setRefreshed(isRefreshed);
        setRegistered(isRegistered);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isRefreshed() {
        return isRefreshed;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public void setRefreshed(boolean refreshed) {
        isRefreshed = refreshed;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    /**
     * Returns null when nothing is stored, because the preference read falls back to "" and an
     * empty string skips parsing. Gson matches JSON keys to field names, so renaming a field makes
     * older stored JSON load that field at its default.
     */
    public static MessagingToken FromJson(Context context) {
        MessagingToken model = null;
        String json = PreferenceHelper.getStringPreference(context
                , "messagingTokenModel","");

        if (!Utils.stringIsNullOrEmpty(json)) {
            Gson gson = new Gson();
            model = gson.fromJson(json, MessagingToken.class);
        }

        return model;
    }

    public void SavePreference(Context context) {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        PreferenceHelper.savePreference(context, "messagingTokenModel", json);
    }

    /**
     * Unlike SavePreference, this only builds the string and stores nothing; Gson turns a null
     * model into the text "null".
     */
    public static String ToJson(MessagingToken model) {
        Gson gson = new Gson();
        String json = gson.toJson(model);
        return json;
    }
}
