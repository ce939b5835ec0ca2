package com.qualezo.msoft.mplussf.Interfaces;

import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Repositories.ProductRepository;

import java.util.List;

public interface IProductRepository  extends IRepository<Product> {
    /**
     * FilterType is declared in ProductRepository, so this interface depends on that
     * implementation class.
     */
    List<Product> GetFilteredProducts(String barcode, long groupId, short state, ProductRepository.FilterType filterType, List<String> searchKeywordList,int pageCount,String orderBy,String sortDirection);
    List<Product> GetProductsByGroups(long groupId);
}
