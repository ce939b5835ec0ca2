package com.qualezo.msoft.mplussf.Models.SendingModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;

import java.util.List;

/**
 * Envelope for sending invoices, with keys AgentCode, Invoices and dimei, the same shape as
 * SendingCash. Each invoice is written with its own short keys.
 */
public class SendingInvoice {

    @SerializedName("AgentCode")
    @Expose
    private String agentCode;

    @SerializedName("Invoices")
    @Expose
    private List<Invoice> invoices;

    @SerializedName("dimei")
    @Expose
    private String deviceImei;

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public void setInvoices(List<Invoice> invoices) {
        this.invoices = invoices;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }
}
