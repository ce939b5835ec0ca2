/*
 * Binds IRepository to the product Package model, written fully qualified so it stays apart from
 * java.lang.Package.
 */
package com.qualezo.msoft.mplussf.Interfaces;

public interface IPackageRepository extends IRepository<com.qualezo.msoft.mplussf.Models.Product.Package> {
}
