/*
 * Adds, updates, deletes and looks up ClientDebt rows through the Sugar ORM static helpers.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.IClientDebtRepository;
import com.qualezo.msoft.mplussf.Models.Client.ClientDebt;

import java.util.List;

public class ClientDebtRepository implements IClientDebtRepository {
    @Override
    public void add(ClientDebt entity) {
        entity.save();
    }

    /**
     * Requires an entity that already has an id. save() runs only when findById finds that row;
     * otherwise a plain Exception reports it missing.
     */
    @Override
    public void update(ClientDebt entity) throws Exception {
        ClientDebt old = findById(entity.getId());
        if (old != null)
            entity.save();
        else
            throw new Exception("ClientDebt not found");
    }

    /**
     * A missing id throws instead of being ignored, so callers must handle the Exception.
     */
    @Override
    public void remove(long id) throws Exception {
        ClientDebt entity = ClientDebt.findById(ClientDebt.class, id);
        if (entity != null) {
            entity.delete();
        } else
            throw new Exception("ClientDebt not found");
    }

    @Override
    public void removeAll() {
        ClientDebt.deleteAll(ClientDebt.class);
    }

    /**
     * Returns whatever Sugar's findById gives, which is null when no row has that id.
     */
    @Override
    public ClientDebt findById(long id) {
        ClientDebt entity = ClientDebt.findById(ClientDebt.class, id);
        return entity;
    }

    @Override
    public List<ClientDebt> getAll() {
        List<ClientDebt> entities = ClientDebt.listAll(ClientDebt.class);
        return entities;
    }
}
