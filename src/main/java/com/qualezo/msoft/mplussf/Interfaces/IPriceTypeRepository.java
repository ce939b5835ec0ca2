/*
 * Declares a standalone PriceType store: add, find by id or by numeric type, list all, and clear
 * all.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Models.PriceType;

import java.util.List;

public interface IPriceTypeRepository {
    void Add(PriceType priceType);
    PriceType FindById(long id);
    PriceType FindByType(int type);
    List<PriceType> GetPriceTypes();
    void RemoveAll();
}
