package com.qualezo.msoft.mplussf.Models.Client;

import com.orm.SugarRecord;

import java.util.Date;

/**
 * One debt document of a client from the export's "cd" list, stored in CLIENT_DEBT. clientId is
 * the server's client id. type is null when the server's type index is unknown.
 */
public class ClientDebt extends SugarRecord {
    private String documentNumber;
    private long clientId;
    private float sum;
    private Date date;
    private DebtTypes type;

    public ClientDebt() {
    }

    public ClientDebt(String documentNumber, long clientId, float sum, Date date, DebtTypes type) {
        this.documentNumber = documentNumber;
        this.clientId = clientId;
        this.sum = sum;
        this.date = date;
        this.type = type;
    }

    public float getSum() {
        return sum;
    }

    public Date getDate() {
        return date;
    }

    public DebtTypes getType() {
        return type;
    }

    /**
     * Declared in the order of the server's type index 0..5 (Utils.GetDebtTypesByIndex). Stored by
     * name, so renaming a constant breaks stored rows.
     */
    public enum DebtTypes {
        Sale, Arrival, Cash, Recieve, Bank, Debt
    }
}
