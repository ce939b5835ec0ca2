/*
 * Holds the app's connection and login settings and persists them as one Gson JSON string under
 * the preference key "setting". LoadSettings reads that string back and copies each field into the
 * current object. SetBase overlays connection values from a BaseSetting, and reloadLanguage
 * combines loading with a language switch through Utils.ChangeLanguage. No method here writes the
 * preference.
 */
package com.qualezo.msoft.mplussf.Models.Config;

import android.app.Activity;

import com.google.gson.Gson;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Managers.Utils;

public class Setting {
    private String ipAddress = "";
    private String port = "";
    private String agentCode;
    private String password = "";
    private byte language;
    private String systemPassword;

    public Setting() {
    }

    /**
     * Leaves agentCode and systemPassword null.
     */
    public Setting(String ipAddress, String port, String password, byte lang) {
        setIpAddress(ipAddress);
        setPassword(password);
        setPort(port);
        setLanguage(lang);
    }

    public String getSystemPassword() {
        return systemPassword;
    }

    public void setSystemPassword(String systemPassword) {
        this.systemPassword = systemPassword;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public byte getLanguage() {
        return language;
    }

    public void setLanguage(byte language) {
        this.language = language;
    }

    /**
     * A default Gson writes every non-transient field, including both password fields, and skips
     * null ones. A fresh Setting therefore yields no agentCode or systemPassword key.
     */
    public String ToJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static Setting FromJson(String json) {
        Gson gson = new Gson();
        Setting setting = gson.fromJson(json, Setting.class);
        return setting;
    }

    /**
     * When the preference is absent, the fallback is a fresh Setting's JSON, so a first run gives
     * empty ip, port and password, language 0 and null codes. Fields are copied into this instance
     * rather than replacing it, so existing references to it see the loaded values.
     */
    public void LoadSettings(Activity context) {
        Gson gson = new Gson();
        String json = PreferenceHelper.getStringPreference(context, "setting", new Setting().ToJson());
        Setting setting = gson.fromJson(json, Setting.class);
        setIpAddress(setting.getIpAddress());
        setPort(setting.getPort());
        setLanguage(setting.getLanguage());
        setPassword(setting.getPassword());
        setSystemPassword(setting.getSystemPassword());
        setAgentCode(setting.getAgentCode());
    }

    /**
     * Overwrites only ip, port and agent code. Language and both passwords stay as they are, and
     * nothing is persisted by this call.
     */
    public void SetBase(BaseSetting setting) {
        setIpAddress(setting.getIp());
        setPort(setting.getPort());
        setAgentCode(setting.getAgentCode());
    }

    public boolean HasIpAddressValue() {
        return !Utils.stringIsNullOrEmpty(getIpAddress());
    }

    /**
     * Builds a throwaway Setting so the current preferences decide the language, independent of
     * any Setting object a caller already holds.
     */
    public static void reloadLanguage(Activity activity) {
        Setting setting = new Setting();
        setting.LoadSettings(activity);
        Utils.ChangeLanguage(activity, setting.getLanguage(), false);
    }
}
