/*
 * Extends the product group store with a listing of groups that have children and a listing of the
 * child groups under a parent id.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Models.Product.ProductGroup;

import java.util.List;

public interface IProductGroupRepository extends IRepository<ProductGroup> {
    List<ProductGroup> GetGroupsWithChild();
    List<ProductGroup> GetChildGroupsByParent(long parentId);
}
