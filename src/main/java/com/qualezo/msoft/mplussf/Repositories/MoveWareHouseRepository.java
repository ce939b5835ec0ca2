/*
 * Persists MoveWareHouse records through Sugar ORM and filters them by type. update and remove
 * look the id up first and throw an Exception when it is absent, while findById returns null in
 * that case. GetMoveWareHouses and getAll both return the full table.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.IMoveWareHouseRepository;
import com.qualezo.msoft.mplussf.Models.WareHouse.MoveWareHouse;

import java.util.List;

public class MoveWareHouseRepository implements IMoveWareHouseRepository {
    @Override
    public void add(MoveWareHouse entity) {
        entity.save();
    }

    @Override
    public List<MoveWareHouse> GetMoveWareHouses() {
        List<MoveWareHouse> moveWareHouses=MoveWareHouse.listAll(MoveWareHouse.class);
        return moveWareHouses;
    }

    public List<MoveWareHouse> getAllByType(MoveWareHouse.WareHouseTypes wareHouseType) {
        // Returns records whose TYPE equals the given type or Neutural, comparing each against the
        // enum's string form in quotes; passing Neutural itself yields only the Neutural records.
        List<MoveWareHouse> moveWareHouses=MoveWareHouse.find(MoveWareHouse.class,"TYPE='"+wareHouseType+"' OR TYPE='" + MoveWareHouse.WareHouseTypes.Neutural+"' ");
        return moveWareHouses;
    }

    @Override
    public void update(MoveWareHouse entity) throws Exception {
        // On a miss, the lookup stops the save, so nothing is written and an Exception is thrown
        // instead.
        MoveWareHouse _moveWareHouse = findById(entity.getId());
        if (_moveWareHouse != null) {
            entity.save();
        } else throw new Exception("MoveWareHouse not found");
    }

    @Override
    public void remove(long id) throws Exception {
        MoveWareHouse entity = MoveWareHouse.findById(MoveWareHouse.class, id);
        if (entity != null) {
            entity.delete();
        } else throw new Exception("MoveWareHouse not found");
    }

    @Override
    public MoveWareHouse findById(long id) {
        MoveWareHouse entity = MoveWareHouse.findById(MoveWareHouse.class,id);
        return entity;
    }

    @Override
    public void removeAll() {
        MoveWareHouse.deleteAll(MoveWareHouse.class);
    }

    @Override
    public List<MoveWareHouse> getAll() {
        List<MoveWareHouse> entities = MoveWareHouse.listAll(MoveWareHouse.class);
        return entities;
    }
}
