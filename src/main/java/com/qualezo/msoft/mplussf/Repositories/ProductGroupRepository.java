/*
 * Stores product groups and builds a two-level tree from them. GetGroupsWithChild loads every
 * group, keeps only the main groups and attaches to each the groups whose PARENT_GROUP_ID equals
 * its id, found through GetChildGroupsByParent. Only main groups get their children attached; the
 * children's own children are not fetched here. update and remove throw an Exception when the id
 * is missing.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.IProductGroupRepository;
import com.qualezo.msoft.mplussf.Models.Product.ProductGroup;

import java.util.ArrayList;
import java.util.List;

public class ProductGroupRepository implements IProductGroupRepository {


    @Override
    public List<ProductGroup> GetGroupsWithChild() {
        // One query loads all groups, then each main group costs one more query, so 5 main groups
        // mean 6 queries in all.
        List<ProductGroup> groups=ProductGroup.listAll(ProductGroup.class);
        List<ProductGroup> result=new ArrayList<>();
        for (ProductGroup group : groups) {
            // Groups that are not main groups are left out of the result and appear only as
            // children of their parent.
            if(group.isMainGroup()){
                List<ProductGroup> childGroups=GetChildGroupsByParent(group.getId());
                group.AddRange(childGroups);
                result.add(group);
            }
        }

        return result;
    }

    @Override
    public List<ProductGroup> GetChildGroupsByParent(long parentGroupId) {
        // The parent id is compared as quoted text; a group with no children gives an empty list.
        List<ProductGroup> groups=ProductGroup.find(ProductGroup.class," PARENT_GROUP_ID='" + String.valueOf(parentGroupId) +"'");
        return groups;
    }

    @Override
    public void add(ProductGroup entity) {
        entity.save();
    }

    @Override
    public void update(ProductGroup entity) throws Exception {
        // The id must already be stored; otherwise an Exception is thrown and nothing is saved.
        ProductGroup _productGroup = findById(entity.getId());
        if (_productGroup != null) {
            entity.save();
        } else throw new Exception("ProductGroup not found");
    }

    @Override
    public void remove(long id) throws Exception {
        ProductGroup entity = ProductGroup.findById(ProductGroup.class, id);
        if (entity != null) {
            entity.delete();
        } else throw new Exception("ProductGroup not found");
    }

    @Override
    public void removeAll() {
        ProductGroup.deleteAll(ProductGroup.class);
    }

    @Override
    public ProductGroup findById(long id) {
        ProductGroup entity = ProductGroup.findById(ProductGroup.class,id);
        return entity;
    }

    @Override
    public List<ProductGroup> getAll() {
        // Returns every group unfiltered and without children attached, unlike GetGroupsWithChild.
        List<ProductGroup> entities = ProductGroup.listAll(ProductGroup.class);
        return entities;
    }
}
