/*
 * Keeps WareHouses records through the model's static helpers, with record-id CRUD plus a lookup
 * by CODE. The module-based listing returns the same full list as getAll.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.IWareHouseRepository;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.WareHouse.WareHouses;

import java.util.List;

public class WareHouseRepository implements IWareHouseRepository {

    @Override
    public void add(WareHouses entity) {

        entity.save();

    }

    @Override
    public List<WareHouses> getWareHousesByModule(Constants.Modules modules) {

        // The modules argument is not used, so every warehouse is returned whatever module is
        // passed.
        return WareHouses.listAll(WareHouses.class);

    }

    @Override
    public void update(WareHouses entity) throws Exception {

        // Existence is checked by record id, so update throws instead of saving an entity with no
        // stored row.
        WareHouses _wareHouse = findById(entity.getId());

        if (_wareHouse == null) throw new Exception("WareHouses not found");
        entity.save();

    }

    @Override
    public void remove(long id) throws Exception {

        WareHouses entity = WareHouses.findById(WareHouses.class, id);

        if (entity == null) throw new Exception("WareHouses not found");

        entity.delete();

    }

    @Override
    public void removeAll() {

        WareHouses.deleteAll(WareHouses.class);

    }

    @Override
    public WareHouses findById(long id) {

        WareHouses entity = WareHouses.findById(WareHouses.class, id);

        return entity;

    }

    public WareHouses FindByCode(String code) {

        // The code is bound as a query argument; the first matching warehouse is returned, or null
        // when none matches.
        List<WareHouses> entity = WareHouses.find(WareHouses.class,
                "CODE=?", code
        );


        return entity.size() > 0 ? entity.get(0) : null;
    }

    @Override
    public List<WareHouses> getAll() {

        List<WareHouses> entities = WareHouses.listAll(WareHouses.class);

        return entities;

    }

}
