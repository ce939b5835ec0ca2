package com.qualezo.msoft.mplussf.Models.Client;

/**
 * One document row of a client's statement from /core/GetClientExtra. id is the server's document
 * id as text (used to load its lines), so this is a plain model, not a Sugar record. clientDebt is
 * the running balance that ClientExtraActivity fills in.
 */
public class ClientExtra {
    private String date;
    private String type;
    private String id;
    private String number;
    private float total;
    private float clientDebt;

    public ClientExtra(String date, String type, String id, String number, float total) {
        this.date = date;
        this.type = type;
        this.id = id;
        this.number = number;
        this.total = total;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public float getTotal() {
        return total;
    }

    public float getClientDebt() {
        return clientDebt;
    }

    public void setClientDebt(float clientDebt) {
        this.clientDebt = clientDebt;
    }
}
