/*
 * Gives campaign records the generic IRepository storage operations, adding no methods of its own.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Models.Campaign;

public interface ICampaignRepository extends IRepository<Campaign> {

}
