/*
 * Binds the generic IRepository storage contract to SaleCase records, adding no methods.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Models.SaleCase;

public interface ISaleCaseRepository extends IRepository<SaleCase> {
}
