/*
 * Reads and writes Product records through the model's static find, listAll, save, delete and
 * executeQuery helpers, and adds lookups on the PRODUCT_ID and CODE columns on top of the
 * record-id CRUD. GetFilteredProducts builds one where clause from a name/code LIKE search, an
 * optional group, a stock filter on a per-warehouse REST_INVENTORY column and caller-supplied
 * conditions. It then appends ORDER BY text from GenerateOrderByQuery and 200-row paging. The
 * reset and discount methods run raw UPDATE statements over the product's working columns:
 * amounts, prices, scan counts and discounts.
 */
package com.qualezo.msoft.mplussf.Repositories;

import android.content.Context;

import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Interfaces.IProductRepository;
import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Product.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductRepository implements IProductRepository {

    @Override
    public void add(Product entity) {

        entity.save();

    }

    @Override
    public void update(Product entity) throws Exception {

        // Existence is checked by record id first, so an entity with no stored row throws here
        // instead of reaching save.
        Product _product = findById(entity.getId());

        if (_product == null) throw new Exception("Product not found");
        entity.save();

    }

    @Override
    public void remove(long id) throws Exception {

        Product entity = Product.findById(Product.class, id);

        if (entity == null) throw new Exception("Product not found");

        entity.delete();

    }

    @Override
    public void removeAll() {

        Product.deleteAll(Product.class);

    }

    @Override
    public Product findById(long id) {

        Product entity = Product.findById(Product.class, id);

        return entity;

    }

    public String GetNameById(long id) {

        // Matches the PRODUCT_ID column, not the record id that findById uses; yields an empty
        // string when no row matches and the first row when several do.
        List<Product> products = Product.find(Product.class, " PRODUCT_ID='" + id + "'");

        return products.size() > 0 ? products.get(0).getName() : "";

    }

    public Product GetProductByProductId(long id) {

        // Same PRODUCT_ID lookup as GetNameById, but returns the whole record, or null when
        // nothing matches.
        List<Product> products = Product.find(Product.class, " PRODUCT_ID='" + id + "'");

        return products.size() > 0 ? products.get(0) : null;

    }


    public Product GetProductByCode(String code) {
        List<Product> products = Product.find(Product.class, " CODE=?", code);

        return products.size() > 0 ? products.get(0) : null;
    }

    @Override
    public List<Product> getAll() {

        List<Product> entities = Product.listAll(Product.class);

        return entities;

    }

    /**
     * Each group and each id gets its own "?" placeholder, and args collects groups before ids to
     * match that order; groupFilter "3,5" with ids ["10"] gives SUB_GROUP IN (?,?) AND PRODUCT_ID
     * IN (?) with args 3, 5, 10.
     */
    public List<Product> getAllByIdList(List<String> idList, String groupFilter) {

        List<String> args = new ArrayList<>();

        String groupString = "";

        // Limit -1 keeps trailing empty strings, so "3," yields "3" and "", and an empty
        // groupFilter still yields one empty entry, so groupString always gets at least one
        // placeholder.
        for (String group : groupFilter.split(",", -1)) {
            groupString = groupString + "?,";
            args.add(group);
        }

        // Drops the trailing comma left by the loop.
        if (!Utils.stringIsNullOrEmpty(groupString))
            groupString = groupString.substring(0, groupString.length() - 1);

        String idString = "";

        for (String id : idList) {
            idString = idString + "?,";
            args.add(id);
        }

        if (!Utils.stringIsNullOrEmpty(idString))
            idString = idString.substring(0, idString.length() - 1);

        List<Product> entities = Product.find(Product.class,
                "SUB_GROUP IN (" + groupString + ") AND PRODUCT_ID IN (" + idString + ")",
                args.toArray(new String[0]));

        return entities;

    }

    @Override
    public List<Product> GetProductsByGroups(long subGroupId) {

        // A subGroupId of 0 means no group restriction; any other value is matched against
        // GROUP_ID.
        return subGroupId == 0 ?
                Product.listAll(Product.class)
                : Product.find(Product.class, " GROUP_ID='" + String.valueOf(subGroupId) + "' ");


    }

    public int getSelectedProductCount(Context context) {

        // Counts products with a nonzero CURRENT_AMOUNT; the scalar comes back as text, and a null
        // or empty result counts as 0.
        String result = SugarManager.ExecuteScalar(context,
                "SELECT COUNT(*) FROM PRODUCT " + "WHERE CURRENT_AMOUNT<>0"
        );

        return !Utils.stringIsNullOrEmpty(result) ? Integer.parseInt(result) : 0;

    }

    public List<Product> getManualCampProducts(String searchValue) {

        // Substring match on either name or code, limited to rows whose MANUAL_CAMP is '1'.
        return Product.find(Product.class, " MANUAL_CAMP='1' AND (NAME LIKE ? OR CODE LIKE ?)",
                "%" + searchValue + "%", "%" + searchValue + "%");

    }

    @Override
    public List<Product> GetFilteredProducts(String value, long subGroupId, short wareHouseId, ProductRepository.FilterType filterType, List<String> orders, int pageIndex, String productCategoryCondition, String additionalCondition) {

        // In the Move module the stock filter always reads warehouse 0's column, REST_INVENTORY0.
        if (InvoiceActivity.modules == Constants.Modules.Move) {
            wareHouseId = 0;
        }

        String firstCondition = "(NAME LIKE ? OR CODE LIKE ?)";
        String secondCondition = "";
        String thirdCondition = "";

        // Both -1 and 0 mean no group filter: -1 skips this clause, and 0 clears it again below.
        if (subGroupId != -1) {

            secondCondition = " AND GROUP_ID='" + String.valueOf(subGroupId) + "'";

        }

        String orderByQuery = GenerateOrderByQuery(orders);

        // additionalCondition is appended right after the parenthesised search, so a non-empty
        // value must begin with its own connective such as " AND ".
        firstCondition += additionalCondition;

        if (subGroupId == 0) {

            secondCondition = "";

        }

        switch (filterType) {

            case All:

                break;
            case Zero:

                // The column name is built from the warehouse id, so wareHouseId 2 gives
                // REST_INVENTORY2<=0.
                thirdCondition = " AND REST_INVENTORY" + String.valueOf(wareHouseId) + "<=0 ";

                break;
            case MoreThanZero:
                thirdCondition = " AND REST_INVENTORY" + String.valueOf(wareHouseId) + ">0 ";
                break;

        }

        int pageSize = 200;

        // Pages are zero-based, so pageIndex 3 gives LIMIT 200 OFFSET 600.
        String pagingCondition = " LIMIT " + String.valueOf(pageSize) + " OFFSET " + String.valueOf(pageIndex * pageSize);

        // ORDER BY and paging are appended to the where clause
        return Product.find(Product.class,
                firstCondition + secondCondition + thirdCondition + productCategoryCondition + orderByQuery + pagingCondition,
                "%" + value + "%", "%" + value + "%");

    }

    public enum FilterType {

        All,
        MoreThanZero,
        Zero

    }

    /**
     * ["NAME", "CODE DESC"] gives " ORDER BY NAME,CODE DESC", and an empty list gives an empty
     * string so nothing is appended.
     */
    public String GenerateOrderByQuery(List<String> data) {

        String result = "";

        if (data.size() > 0) {

            result = " ORDER BY ";

            for (int i = 0; i < data.size(); i++) {

                result += data.get(i) + ",";

            }

            result = result.substring(0, result.length() - 1);

        }

        return result;

    }

    public void SetDiscount(long productId, float discount, float manualdiscount) {

        String whereSqlText = "";

        // A productId of 0 or less leaves out the WHERE clause, so the discounts are written to
        // every product.
        if (productId > 0) {

            whereSqlText = " WHERE PRODUCT_ID='" + String.valueOf(productId) + "'";

        }

        Product.executeQuery("UPDATE PRODUCT SET DISCOUNT='" + String.valueOf(discount) +
                "',MANUAL_DISCOUNT='" + String.valueOf(manualdiscount) + "' " + whereSqlText

        );

    }

    public void ResetProduct(long productId) {

        // Clears the working values of a single PRODUCT_ID but leaves MANUAL_DISCOUNT, LINE_NUMBER
        // and the numbered discounts untouched.
        Product.executeQuery("UPDATE PRODUCT SET SCAN_COUNT=0,CURRENT_AMOUNT=0,CURRENT_PRICE=0,DISCOUNT=0 " +
                "WHERE PRODUCT_ID=" + String.valueOf(productId)
        );

    }

    public void resetProducts() {

        // Has no WHERE clause, so every product is cleared, including line numbers and all
        // discount tiers.
        Product.executeQuery("UPDATE PRODUCT SET SCAN_COUNT=0,CURRENT_PRICE=0,LINE_NUMBER=0,CURRENT_AMOUNT=0,MANUAL_DISCOUNT=0,DISCOUNT=0,DISCOUNT2=0,DISCOUNT3=0,DISCOUNT4=0,DISCOUNT5=0,DISCOUNT6=0");

    }

}
