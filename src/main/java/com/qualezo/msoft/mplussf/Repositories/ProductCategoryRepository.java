/*
 * Stores ProductCategory records through the generic IRepository. update saves without checking
 * the id, remove does nothing for an unknown id, and findById returns null in that case.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.IRepository;
import com.qualezo.msoft.mplussf.Models.Product.ProductCategory;

import java.util.List;

public class ProductCategoryRepository implements IRepository<ProductCategory> {
    @Override
    public void add(ProductCategory entity) {
        entity.save();
    }

    @Override
    public void update(ProductCategory entity) throws Exception {
        entity.save();
    }

    @Override
    public void remove(long id) throws Exception {
        // A missing category is ignored rather than reported, so removing the same id twice does
        // not throw.
        ProductCategory category = ProductCategory.findById(ProductCategory.class, id);
        if(category != null) {
            category.delete();
        }
    }

    @Override
    public void removeAll() {
        ProductCategory.deleteAll(ProductCategory.class);
    }

    @Override
    public ProductCategory findById(long id) {
        return ProductCategory.findById(ProductCategory.class,id);
    }

    @Override
    public List<ProductCategory> getAll() {
        return null;
    }
}
