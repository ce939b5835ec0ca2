/*
 * Reads and writes Client rows through Sugar ORM and builds the client list queries.
 * GetClientsByFilter builds one where clause from a search part, a route part, a debt part chosen
 * by GetDebtQuery, the caller's ordering and a page window, then runs it in a single find.
 * getClientLocBalance combines a stored balance with sums over the INVOICES and CASHES tables,
 * read through SugarManager.executeSelect.
 */
package com.qualezo.msoft.mplussf.Repositories;

import android.content.Context;

import com.qualezo.msoft.mplussf.Activities.ClientActivity;
import com.qualezo.msoft.mplussf.Interfaces.IClientRepository;
import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;

import java.util.List;

public class ClientRepository implements IClientRepository {
    @Override
    public void add(Client entity) {
        entity.save();
    }

    @Override
    public void update(Client entity) throws Exception {
        Client old = findById(entity.getId());
        if (old != null)
            entity.save();
        else
            throw new Exception("Client not found");
    }

    /**
     * The parts join as search + route + debt + orderBy + limit, so orderBy is used verbatim and
     * must be empty or a full clause with its own leading space. For value "ab", isRoute true,
     * DebtClient and page 0, the clause is the NAME/CODE LIKE test, then ROUTE='1', then AND
     * LOC_BALANCE>0, then LIMIT 200 OFFSET 0, with both placeholders bound to "%ab%".
     */
    @Override
    public List<Client> GetClientsByFilter(String value, boolean isRoute, ClientActivity.ClientDebtType debtFilter, String orderBy, int pageIndex) {

        // The default 1=1 always gives the trailing AND of the search part and the leading AND of
        // the debt part a term to join.
        String routeQuery = " 1=1 ";
        String searchQuery = "";
        // Stays null when there is no search text, because the clause then has no placeholders.
        String[] searchArgs = null;
        String debtQuery = GetDebtQuery(debtFilter);
        if(!Utils.stringIsNullOrEmpty(value)) {
            // the search text is bound as a parameter so quotes in it cannot break the query
            searchQuery = "( NAME  LIKE LOWER(?) OR CODE LIKE LOWER(?)) AND ";
            String pattern = "%" + value.toLowerCase() + "%";
            searchArgs = new String[]{pattern, pattern};
        }
        if (isRoute)
            routeQuery = " ROUTE='1'";


        // pageIndex 2 gives LIMIT 200 OFFSET 400.
        int offsetMultiplier = 200;
        String limitString = " LIMIT " + offsetMultiplier + " OFFSET " + offsetMultiplier * pageIndex;

        List<Client> clientSelect = Client.find(Client.class, searchQuery + routeQuery + debtQuery + orderBy + limitString, searchArgs);


        return clientSelect;
    }

    /**
     * Result is the sum of invoice NETTOTAL, plus clientLocBalance, minus the sum of cash AMOUNT.
     * Only rows with a non-empty GUID count. TRCODE=3 invoices are multiplied by arrivalFactor:
     * subtracted when getIncreaseRestInArrival() is true, otherwise ignored. Example: invoices 100
     * and 30 (TRCODE=3), arrivalFactor=-1, balance 50, cash 40 gives 70+50-40=80.
     */
    public float getClientLocBalance(Context context, float clientLocBalance, long clientId) {
        Configuration configuration = Configuration.Factory(context);
        // The factor is spliced into the SQL as text. With -1, TRCODE=3 rows subtract their
        // NETTOTAL; with 0, they drop out of the sum.
        String arrivalFactor = "-1";
        if (!configuration.getIncreaseRestInArrival())
            arrivalFactor = "0";

        String invoiceTotal = SugarManager.executeSelect(context, "SELECT SUM((CASE WHEN TRCODE=3 THEN " + arrivalFactor + " ELSE 1 END)*NETTOTAL) " +
                "FROM INVOICES " +
                "WHERE " +
                "CLIENTREF='" + clientId + "' " +
                "AND GUID<>'' ");
        String cashAmount = SugarManager.executeSelect(context, "SELECT SUM(AMOUNT) FROM CASHES WHERE CLIENTREF='" + clientId + "' AND GUID<>'' ");

        // An empty result is replaced by 0 so that Float.parseFloat does not throw
        // NumberFormatException on an empty string.
        if (invoiceTotal.equals(""))
            invoiceTotal = "0";
        if (cashAmount.equals(""))
            cashAmount = "0";

        float locBalance = Float.parseFloat(invoiceTotal) + clientLocBalance - Float.parseFloat(cashAmount);

        return locBalance;
    }

    /**
     * Each debt clause starts with its own AND so it can follow the route part. A null filter
     * throws NullPointerException at the switch, and a value matched by no case gives an empty
     * string.
     */
    private String GetDebtQuery(ClientActivity.ClientDebtType debtFilter) {
        String debtQuery = "";
        switch (debtFilter) {

            case All:
                debtQuery = "";
                break;
            case DebtClient:
                debtQuery = " AND LOC_BALANCE>0";
                break;
            case NonDebtClient:
                debtQuery = " AND LOC_BALANCE<=0";
        }
        return debtQuery;
    }

    @Override
    public void remove(long id) throws Exception {
        Client entity = Client.findById(Client.class, id);
        if (entity != null) {
            entity.delete();
        } else
            throw new Exception("Client not found");
    }

    @Override
    public void removeAll() {
        Client.deleteAll(Client.class);
    }

    @Override
    public Client findById(long id) {
        Client entity = Client.findById(Client.class, id);
        return entity;
    }

    @Override
    public List<Client> getAll() {
        List<Client> entities = Client.listAll(Client.class);
        return entities;
    }
}
