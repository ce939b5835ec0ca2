/*
 * Persists Package records through Sugar ORM with add, lookup, listing and removal. update and
 * remove first confirm that the id exists and throw an Exception when it does not, while findById
 * returns null instead.
 */
package com.qualezo.msoft.mplussf.Repositories;

import com.qualezo.msoft.mplussf.Interfaces.IPackageRepository;
import com.qualezo.msoft.mplussf.Models.Product.Package;

import java.util.List;

public class PackageRepository  implements IPackageRepository {
    @Override
    public void add(Package entity) {
        entity.save();
    }

    @Override
    public void update(Package entity) throws Exception {
        // Only a package that is already stored gets saved; a missing id throws before anything is
        // written.
        Package _package = findById(entity.getId());
        if (_package != null) {
            entity.save();
        } else throw new Exception("MoveWareHouse not found");
    }

    @Override
    public void remove(long id) throws Exception {
        Package entity = Package.findById(Package.class, id);
        if (entity != null) {
            entity.delete();
        } else throw new Exception("Package not found");
    }

    @Override
    public void removeAll() {
        Package.deleteAll(Package.class);
    }

    @Override
    public Package findById(long id) {
        Package entity = Package.findById(Package.class,id);
        return entity;
    }

    @Override
    public List<Package> getAll() {
        List<Package> entities = Package.listAll(Package.class);
        return entities;
    }
}
