/*
 * Stores SaleCase records with record-id CRUD backed by the model's static helpers. It also offers
 * lookups by the CLIENT_ID column, and by CLIENT_ID combined with PRODUCT_ID.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.ISaleCaseRepository;
import com.qualezo.msoft.mplussf.Models.SaleCase;

import java.util.List;

public class SaleCaseRepository implements ISaleCaseRepository {

    @Override
    public void add(SaleCase entity) {
        entity.save();
    }

    @Override
    public void update(SaleCase entity) throws Exception {

        // The record-id lookup makes update throw for an entity with no stored row instead of
        // saving it.
        SaleCase saleCase = findById(entity.getId());

        if (saleCase == null) throw new Exception("SaleCase not found");
        entity.save();
    }

    @Override
    public void remove(long id) throws Exception {

        SaleCase entity = SaleCase.findById(SaleCase.class, id);

        if (entity == null) throw new Exception("SaleCase not found");

        entity.delete();

    }

    @Override
    public void removeAll() {
        SaleCase.deleteAll(SaleCase.class);
    }

    @Override
    public SaleCase findById(long id) {

        SaleCase entity = SaleCase.findById(SaleCase.class, id);

        return entity;

    }

    @Override
    public List<SaleCase> getAll() {

        List<SaleCase> entities = SaleCase.listAll(SaleCase.class);

        return entities;

    }

    public List<SaleCase> GetSaleCasesByClient(long clientId) {

        // Returns every sale case whose CLIENT_ID matches, possibly an empty list.
        List<SaleCase> saleCases = SaleCase.find(SaleCase.class, " CLIENT_ID=" + String.valueOf(clientId), null);

        return saleCases;

    }

    public SaleCase GetSaleCase(long clientId, long productId) {

        // Returns only the first row for the client and product pair, or null when there is none.
        List<SaleCase> saleCases = SaleCase.find(SaleCase.class,

                " CLIENT_ID=" + String.valueOf(clientId) + " AND PRODUCT_ID=" + String.valueOf(productId));

        return saleCases.size() > 0 ? saleCases.get(0) : null;

    }

}
