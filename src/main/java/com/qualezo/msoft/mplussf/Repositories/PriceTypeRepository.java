/*
 * Stores PriceType records and finds them by id, by numeric type, or all at once.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.IPriceTypeRepository;
import com.qualezo.msoft.mplussf.Models.PriceType;

import java.util.List;

public class PriceTypeRepository implements IPriceTypeRepository {
    @Override
    public void Add(PriceType entity) {
        entity.save();
    }

    @Override
    public void RemoveAll() {
        PriceType.deleteAll(PriceType.class);
    }

    @Override
    public PriceType FindById(long id) {
        PriceType entity = PriceType.findById(PriceType.class, id);
        return entity;
    }

    @Override
    public PriceType FindByType(int type) {
        // The type number is compared as quoted text. When several rows share a type, the first
        // one returned wins, and no match returns null.
        List<PriceType> entity = PriceType.find(PriceType.class, " type='" + String.valueOf(type) + "' ");
        return entity.size()>0?entity.get(0):null;
    }

    @Override
    public List<PriceType> GetPriceTypes() {
        List<PriceType> entities = PriceType.listAll(PriceType.class);
        return entities;
    }
}
