/*
 * Binds the generic IRepository storage contract to ClientDebt records, adding no methods.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Models.Client.ClientDebt;

public interface IClientDebtRepository extends IRepository<ClientDebt> {
}
