/*
 * Reads and writes Cash rows through the Sugar ORM helpers: add, checked update and delete,
 * lookups by id or invoice, and bulk operations keyed on the GUID column.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.ICashRepository;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Constants;

import java.util.List;

public class CashRepository implements ICashRepository {
    @Override
    public void add(Cash entity) {
        entity.save();
    }

    @Override
    public void update(Cash entity) throws Exception {
        Cash old = findById(entity.getId());
        if (old != null)
            entity.save();
        else
            throw new Exception("Cash not found");
    }

    @Override
    public void remove(long id) throws Exception {
        Cash entity = Cash.findById(Cash.class, id);
        if (entity != null) {
            entity.delete();
        } else
            throw new Exception("Cash not found");
    }

    /**
     * Every row with a non-empty GUID is set to Readonly and saved one at a time, so this costs
     * one write per row. Rows with an empty GUID keep their status.
     */
    public void doReadOnlyAllCash() {
        List<Cash> cashes = Cash.find(Cash.class, "GUID<>''");
        for (Cash cash : cashes) {
            cash.setStatus(Constants.Statuses.Readonly);
            cash.save();
        }
    }

    /**
     * Matches the invoice id against the STFICHEREF column.
     */
    public List<Cash> findByInvoiceId(long invoiceId) {
        List<Cash> cashes = Cash.find(Cash.class, "STFICHEREF=" + invoiceId);
        return cashes;
    }

    /**
     * Deletes rows whose GUID is empty or listed in the DOCUMENT_GUID table.
     * DocumentGuidRepository.RemoveAll empties that table, so calling it first leaves only the
     * empty-GUID rows to be deleted here.
     */
    public void removeByGuid() {
        Cash.deleteAll(Cash.class, " GUID IN (SELECT GUID FROM DOCUMENT_GUID) OR GUID='' ");
    }

    @Override
    public void removeAll() {
        Cash.deleteAll(Cash.class);
    }

    @Override
    public Cash findById(long id) {
        Cash entity = Cash.findById(Cash.class, id);
        return entity;
    }

    @Override
    public List<Cash> getAll() {
        List<Cash> entities = Cash.listAll(Cash.class);
        return entities;
    }


}
