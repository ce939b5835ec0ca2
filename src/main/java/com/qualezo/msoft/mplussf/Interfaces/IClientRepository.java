package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Activities.ClientActivity;
import com.qualezo.msoft.mplussf.Models.Client.Client;

import java.util.List;

public interface IClientRepository extends IRepository<Client> {
    /**
     * Filters clients by code, date flag, debt type, delivery address and group.
     */
    List<Client> GetClientsByFilter(String code, boolean isFilterDate, ClientActivity.ClientDebtType clientDebtType, String deliveryAddressCode, int groupId);
}
