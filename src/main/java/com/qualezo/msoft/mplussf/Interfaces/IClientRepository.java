package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Activities.ClientActivity;
import com.qualezo.msoft.mplussf.Models.Client.Client;

import java.util.List;

public interface IClientRepository extends IRepository<Client> {
    /**
     * Filters clients by name or code text, route flag and debt type, sorted by orderBy, one page
     * at a time.
     */
    List<Client> GetClientsByFilter(String value, boolean isRoute, ClientActivity.ClientDebtType debtFilter, String orderBy, int pageIndex);
}
