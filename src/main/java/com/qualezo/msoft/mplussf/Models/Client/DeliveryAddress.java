package com.qualezo.msoft.mplussf.Models.Client;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

/**
 * A delivery address of a client, stored in "DeliveryAddresses", the table name
 * SugarManager.GetId is given for its ids. clientCode is queried as CLIENT_CODE.
 */
@Table(name = "DeliveryAddresses")
public class DeliveryAddress extends SugarRecord {
    private String code;
    private String clientCode;
    private String name;

    public DeliveryAddress() {
    }

    /**
     * id becomes the row id, so save() replaces a row with the same id.
     */
    public DeliveryAddress(long id, String code, String clientCode, String name) {
        setId(id);
        this.code = code;
        this.clientCode = clientCode;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
