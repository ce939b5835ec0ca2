/*
 * Holds only an agent code, which is supplied when the object is built.
 */
package com.qualezo.msoft.mplussf.Models;

public class RequestModel {
    private String agentCode;

    public RequestModel(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }
}
