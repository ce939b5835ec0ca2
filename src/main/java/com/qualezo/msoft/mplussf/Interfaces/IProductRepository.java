/*
 * Extends the product store with a paged, filtered search taking text, sub-group, warehouse,
 * ProductRepository's nested FilterType, sort orders and extra condition strings, plus a listing
 * by group id.
 */
package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Repositories.ProductRepository;

import java.util.List;

public interface IProductRepository  extends IRepository<Product> {
    List<Product> GetFilteredProducts(String value, long subGroupId, short wareHouseId, ProductRepository.FilterType filterType, List<String> orders,int pageIndex,String productCategoryCondition,String additionalCondition);
    List<Product> GetProductsByGroups(long groupId);
}
