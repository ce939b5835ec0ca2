/*
 * Wraps a list of Cash objects, an agent code and a device identifier into one Gson-annotated
 * envelope whose JSON keys are AgentCode, Cashes and dimei.
 */
package com.qualezo.msoft.mplussf.Models.SendingModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;

import java.util.List;

public class SendingCash {

    @SerializedName("AgentCode")
    @Expose
    private String agentCode;


    @SerializedName("Cashes")
    @Expose
    private List<Cash> cash;

    /**
     * deviceImei has a setter but no getter here, so the value leaves the object only through
     * serialization.
     */
    @SerializedName("dimei")
    @Expose
    private String deviceImei;

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public List<Cash> getCash() {
        return cash;
    }

    public void setCash(List<Cash> cash) {
        this.cash = cash;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }
}
