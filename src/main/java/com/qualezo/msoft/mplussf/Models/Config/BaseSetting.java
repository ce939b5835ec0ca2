/*
 * Carries server connection values and an agent code as plain strings, together with a version
 * code that isCorrectVersionCode compares against the running app's MainActivity.versionCode.
 */
package com.qualezo.msoft.mplussf.Models.Config;

import com.qualezo.msoft.mplussf.Activities.MainActivity;

public class BaseSetting {
    private String ip;
    private String port;
    private String agentCode;
    private String versionCode;

    public BaseSetting(String ip, String port, String agentCode, String versionCode) {
        setAgentCode(agentCode);
        setIp(ip);
        setPort(port);
        setVersionCode(versionCode);
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionCode() {
        return versionCode;
    }

    /**
     * Returns false only when the stored code parses as an integer above MainActivity.versionCode.
     * With the app at 10, "12" gives false while "10" or "9" gives true. A null or non-numeric
     * code makes parseInt throw, and the catch then reports true.
     */
    public boolean isCorrectVersionCode() {
        try {
            int code = Integer.parseInt(this.versionCode);
            if (MainActivity.versionCode < code)
                return false;
            else return true;
        } catch (Exception ex) {
            return true;
        }
    }


}
