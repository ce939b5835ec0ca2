/*
 * Adds, updates, deletes and looks up Campaign rows through the Sugar ORM static helpers, checking
 * that a row exists before an update or a delete.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.ICampaignRepository;
import com.qualezo.msoft.mplussf.Models.Campaign;

import java.util.List;

public class CampaignRepository implements ICampaignRepository {
    @Override
    public void add(Campaign entity) {
        entity.save();
    }

    /**
     * The entity must already carry an id. It is saved only if a row with that id exists;
     * otherwise a plain Exception is thrown and nothing is written.
     */
    @Override
    public void update(Campaign entity) throws Exception {
        Campaign old = findById(entity.getId());
        if (old != null)
            entity.save();
        else
            throw new Exception("Campaign not found");
    }

    /**
     * A missing id is reported with an Exception rather than ignored.
     */
    @Override
    public void remove(long id) throws Exception {
        Campaign entity = Campaign.findById(Campaign.class, id);
        if (entity != null) {
            entity.delete();
        } else
            throw new Exception("Campaign not found");
    }

    @Override
    public void removeAll() {
        Campaign.deleteAll(Campaign.class);
    }

    @Override
    public Campaign findById(long id) {
        Campaign entity = Campaign.findById(Campaign.class, id);
        return entity;
    }

    @Override
    public List<Campaign> getAll() {
        List<Campaign> entities = Campaign.listAll(Campaign.class);
        return entities;
    }
}
