/*
 * Extends the WareHouses store with a listing filtered by application module, on top of the
 * generic IRepository operations.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.WareHouse.WareHouses;

import java.util.List;

public interface IWareHouseRepository extends IRepository<WareHouses> {
    List<WareHouses> getWareHousesByModule(Constants.Modules module);
}
