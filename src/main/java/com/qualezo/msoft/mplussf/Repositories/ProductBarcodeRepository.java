/*
 * Stores ProductBarcode records through the generic IRepository. update saves without first
 * checking that the id exists, and remove does nothing for an unknown id instead of throwing.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.IRepository;
import com.qualezo.msoft.mplussf.Models.Product.ProductBarcode;

import java.util.List;

public class ProductBarcodeRepository  implements IRepository<ProductBarcode> {
    @Override
    public void add(ProductBarcode entity) {
        entity.save();
    }

    @Override
    public void update(ProductBarcode entity) throws Exception {
        entity.save();
    }

    @Override
    public void remove(long id) throws Exception {
        ProductBarcode entity = ProductBarcode.findById(ProductBarcode.class, id);
        if (entity != null) {
            entity.delete();
        }
    }

    @Override
    public void removeAll() {
        ProductBarcode.deleteAll(ProductBarcode.class);

    }

    @Override
    public ProductBarcode findById(long id) {
        // Returns the barcode record for this id, or null when none is stored.
        return ProductBarcode.findById(ProductBarcode.class,id);
    }

    @Override
    public List<ProductBarcode> getAll() {
        return ProductBarcode.listAll(ProductBarcode.class);
    }
}
