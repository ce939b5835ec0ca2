/*
 * Models a product group as a Sugar ORM record with a parent group id and a main-group flag. Child
 * groups are kept in an in-memory list that is not stored in the table; AddRange fills it and
 * GetChildGroups returns it, so a group tree can be assembled in memory. Every constructor creates
 * the list, so AddRange never sees null.
 */
package com.qualezo.msoft.mplussf.Models.Product;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

public class ProductGroup extends SugarRecord {

    private long parentGroupId;
    public String name;
    private boolean isMainGroup;

    @Ignore
    private List<ProductGroup> childGroups;

    public ProductGroup() {
        childGroups = new ArrayList<>();
    }

    public ProductGroup(String name, long parentGroupId, boolean isMainGroup) {
        this.parentGroupId = parentGroupId;
        this.name = name;
        this.isMainGroup = isMainGroup;
        childGroups = new ArrayList<>();
    }

    public ProductGroup(long groupId, String name, long parentGroupId, boolean isMainGroup) {
        this.parentGroupId = parentGroupId;
        this.name = name;
        this.isMainGroup = isMainGroup;
        // ProductGroup does not override setId, so this sets the record's own id to groupId
        // through SugarRecord.
        setId(groupId);
        childGroups = new ArrayList<>();
    }

    public boolean isMainGroup() {
        return isMainGroup;
    }

    public void setMainGroup(boolean mainGroup) {
        isMainGroup = mainGroup;
    }

    public long getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(long parentId) {
        this.parentGroupId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Appends the groups without checking for duplicates, so adding the same group twice lists it
     * twice.
     */
    public void AddRange(List<ProductGroup> groups) {
        childGroups.addAll(groups);
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes this group's
     * children.
     */
    public List<ProductGroup> GetChildGroups() {
        return  childGroups;
    }
}
