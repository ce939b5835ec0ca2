/*
 * Binds IRepository to MoveWareHouse records and adds GetMoveWareHouses, which returns a list of
 * them.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Models.WareHouse.MoveWareHouse;

import java.util.List;

public interface IMoveWareHouseRepository extends IRepository<MoveWareHouse> {
    List<MoveWareHouse> GetMoveWareHouses();
}
