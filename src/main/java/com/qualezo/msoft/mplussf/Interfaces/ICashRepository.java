/*
 * Binds the generic IRepository storage contract to Cash records without adding any methods.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Models.Cash.Cash;

public interface ICashRepository extends IRepository<Cash> {
}
