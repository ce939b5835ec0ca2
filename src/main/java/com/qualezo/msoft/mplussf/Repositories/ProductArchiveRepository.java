/*
 * Saves snapshots of product stock under a numbered archive and writes them back later.
 * archiveProducts stores each product code and current amount in a ProductArchive row, and
 * restoreProducts sets CURRENT_AMOUNT from the rows whose NUMBER equals the archive id, matching
 * products by code. The other two methods read archive codes from PRODUCT_ARCHIVE with raw SQL
 * through SugarManager.
 */
package com.qualezo.msoft.mplussf.Repositories;

import android.content.Context;

import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.Product.ProductArchive;

import java.util.ArrayList;
import java.util.List;

public class ProductArchiveRepository  {

    public ProductArchiveRepository(){

    }

    public  void archiveProducts(int archiveId) {
        // Products with a zero amount are skipped, so a later restore leaves their current amount
        // as it is then rather than setting it to zero.
        List<Product> products = Product.find(Product.class, " CURRENT_AMOUNT<>0");
        for (int i=0;i<products.size();i++){
            ProductArchive productArchive=new ProductArchive(archiveId,products.get(i).getCode(),products.get(i).getCurrentAmount());
            productArchive.save();
        }
    }
    public  void restoreProducts(int archiveId) {
        List<ProductArchive> productArchives=ProductArchive.find(ProductArchive.class, " NUMBER='"+archiveId+"'");
        for (int i=0;i<productArchives.size();i++){
            // Values are bound as arguments; an archived code that no longer matches any product
            // updates no row and raises no error.
            Product.executeQuery("UPDATE PRODUCT SET CURRENT_AMOUNT=? WHERE CODE=?",String.valueOf(productArchives.get(i).getAmount()),productArchives.get(i).getProductCode());
        }
    }

    public int getLastArchiveCode(Context context){
        // The returned list is not used.
        ProductArchive.listAll(ProductArchive.class);
        String maxArchiveCode=SugarManager.ExecuteScalar(context,"SELECT MAX(CODE) FROM PRODUCT_ARCHIVE");
        // A null or empty result, as from an empty table, maps to 0; any other text must parse as
        // an int.
        return Utils.stringIsNullOrEmpty(maxArchiveCode)?0:Integer.parseInt(maxArchiveCode);
    }


    public List<Integer> getArchiveNumbers(Context context){
        // DISTINCT returns each archive code once, in no specified order, and each value must
        // parse as an int.
        String[][] archiveCodes=SugarManager.GetDataTable(context,"SELECT DISTINCT CODE FROM PRODUCT_ARCHIVE");

        List<Integer> archives=new ArrayList<>();
        for (int i=0;i<archiveCodes.length;i++){
            archives.add( Integer.parseInt(archiveCodes[i][0]));
        }
        return archives;
    }
}
