package com.qualezo.msoft.mplussf.Models;

public class RequestModel {
    private String agentCode;

    public RequestModel(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getAgentCode() {
        return agentCode;
    }

    /**
     * The argument is stored as agentCode, despite its name.
     */
    public void setAgentCode(String propertyCode) {
        this.agentCode = propertyCode;
    }
}
