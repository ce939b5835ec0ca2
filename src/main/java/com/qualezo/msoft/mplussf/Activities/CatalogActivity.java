/*
 * Runs a three-level catalog browser: main product groups, then the subgroups of the chosen main
 * group, then the products of the chosen subgroup, each level loaded from the local database into
 * one grid RecyclerView. onCreate reads the caller's extras and shows the main groups. A tap on a
 * group goes down a level, and a tap on a product opens a quantity calculator whose confirmed
 * amount is written to the grid item and to the PRODUCT table. The search text, the groupSelected
 * flag and the static spanCount and textSize are shared by the list builders, the search listener
 * and the zoom actions. Back climbs one level, and from the top, like save, finishes with
 * Tags.PRODUCT_ACTIVITY_TAG.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.qualezo.msoft.mplussf.Adapters.CatalogAdapter;
import com.qualezo.msoft.mplussf.Interfaces.IActivity;
import com.qualezo.msoft.mplussf.Managers.CustomGridLayoutManager;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.GridItem;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.Product.ProductGroup;
import com.qualezo.msoft.mplussf.R;

import java.util.ArrayList;
import java.util.List;

public class CatalogActivity extends AppCompatActivity implements IActivity {

    /**
     * The level on screen: refreshGroupRecyclerView picks its query from it and onBackPressed
     * decides from it which level to return to.
     */
    public enum ItemTypes {
        MainGroup,
        SubGroup,
        Product
    }

    private RecyclerView catalogRecyclerView;
    private Activity context;

    private ItemTypes itemType;
    /**
     * Promo filter of the client whose id came in the extras, passed to isBlockedUnit; it stays
     * null when no client is found.
     */
    private String filterPromo;
    /**
     * Id of the last main group tapped; getSubGroupsData filters PARENT_GROUP_ID on it, and it is
     * kept when Back returns from products to subgroups.
     */
    public long mainGroupId;
    /**
     * The rows behind the grid: a tap position indexes straight into groups or products, so items
     * must be built from the same list in the same order.
     */
    private List<ProductGroup> groups;
    private List<Product> products;
    private List<GridItem> items;
    private List<Integer> scrollPositions;
    /**
     * Name of the last group tapped; the product query matches SUB_GROUP against this name.
     */
    private String groupName;

    /**
     * Static, so the zoom level carries over to later instances in the same process. loadData sets
     * it to 4 only while it is still 0, and onBackPressed resets it to 4 with textSize.
     */
    public static int spanCount;
    /**
     * Goes with spanCount: each zoom step moves it by 2, so 4 columns give 10 and 1 column gives
     * 16.
     */
    public static int textSize = 10;

    private Configuration configuration;
    private short wareHouseIndex;
    private short priceType;
    private Constants.Modules module;
    /**
     * True while groups are shown and false while products are shown; it decides which list a tap
     * indexes and whether zoom does anything.
     */
    private boolean groupSelected;

    /**
     * Search text added as a LIKE filter by every query builder; null or empty means no filter.
     */
    private String searchedValue;

    /**
     * Raw SQL fragment appended unchanged to the end of the product query; it defaults to empty.
     */
    private String productCategoryCondition;
    private ItemClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);

        initiliaze();

        context = this;

        // loadData has to run before the first refresh, because the queries and the grid items use
        // priceType, wareHouseIndex and module.
        loadData(getIntent().getExtras());

        itemType = ItemTypes.MainGroup;
        refreshGroupRecyclerView();
    }

    /**
     * Stores the confirmed amount on the product row so it survives reloads; id 12 and amount 2.5
     * give "UPDATE PRODUCT SET CURRENT_AMOUNT=2.5 WHERE PRODUCT_ID=12".
     */
    private void updateCurrentAmount(long id, float amount){
        String query = "UPDATE PRODUCT SET CURRENT_AMOUNT=" + String.valueOf(amount) +
                " WHERE PRODUCT_ID=" + String.valueOf(id);
        Product.executeQuery(query);
    }

    @Override
    public void initiliaze() {
        catalogRecyclerView = (RecyclerView) findViewById(R.id.catalog_recyclerView);
        configuration = Configuration.Factory(getApplicationContext());
        // One listener instance is given to every adapter that refreshRecyclerView builds.
        clickListener = new ItemClickListener(this);
        scrollPositions = new ArrayList<Integer>();
    }

    private void loadData(Bundle extras) {
        // textSize goes back to 10 on every launch, while spanCount keeps any nonzero value left
        // by an earlier instance.
        groupSelected = true;
        textSize = 10;
        if (spanCount == 0) {
            spanCount = 4;
        }

        // Defaults when the caller leaves an extra out: price type 1, warehouse 0, no category
        // condition, and client id 0; module has no default.
        priceType = extras.getShort("priceType", (short) 1);
        wareHouseIndex = extras.getShort("wareHouseIndex", (short) 0);
        productCategoryCondition = extras.getString("productCategoryCondition", "");
        module = (Constants.Modules) extras.get("module");
        long clientId = extras.getLong("clientId");

        Client client = Client.findById(Client.class, clientId);
        if (client != null) {
            filterPromo = client.getPromoFilter();
        }
    }

    // Escapes single quotes for use inside an SQL string literal
    private static String escapeSql(String value) {
        // "O'Neil" becomes "O''Neil", so the quote stays inside the SQL literal instead of closing
        // it; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private void getMainGroupsData() {
        // A search adds a substring match on the group name, e.g. "ab" gives "AND NAME LIKE
        // '%ab%'".
        String query = "IS_MAIN_GROUP='1' ";

        if (!Utils.stringIsNullOrEmpty(searchedValue)) {
            query += " AND NAME LIKE '%" + escapeSql(searchedValue) + "%'";
        }

        groups = ProductGroup.find(ProductGroup.class, query);
    }

    private void getSubGroupsData() {
        // Subgroups are the children of mainGroupId, so this only lists something useful after a
        // main group has been tapped.
        String query = "PARENT_GROUP_ID=" + String.valueOf(mainGroupId) + " ";

        if (!Utils.stringIsNullOrEmpty(searchedValue)) {
            query += " AND NAME LIKE '%" + escapeSql(searchedValue) + "%'";
        }

        groups = ProductGroup.find(ProductGroup.class, query);
    }

    private void getProductsData() {
        // Products match their subgroup by name, not by id, and a search matches either code or
        // name.
        String query = " SUB_GROUP='" + escapeSql(groupName) + "'";

        if (!Utils.stringIsNullOrEmpty(searchedValue)) {
            String escapedValue = escapeSql(searchedValue);
            query += " AND (CODE LIKE '%" + escapedValue + "%' OR NAME LIKE '%" + escapedValue + "%') ";
        }

        // Appended right after the previous text with no connector, so a non-empty condition has
        // to begin with its own, such as " AND ...".
        query += productCategoryCondition;

        products = Product.find(Product.class, query);
    }

    private void refreshGroupRecyclerView() {
        // Any level other than MainGroup loads subgroups; onBackPressed calls this only after
        // setting MainGroup or SubGroup.
        if (itemType.equals(ItemTypes.MainGroup)) {
           getMainGroupsData();
        } else {
            getSubGroupsData();
        }
        items = convertProductGroupsToGridItems(groups);
        // Group levels always use 4 columns; only the product grid follows spanCount.
        refreshRecyclerView(4);
        groupSelected = true;
    }

    private void refreshProductRecyclerView() {
        getProductsData();
        items = convertProductsToGridItems(products);
        refreshRecyclerView(spanCount);
        groupSelected = false;
    }

    private void refreshRecyclerView(int count) {
        // A new adapter and layout manager are built on every refresh so that the current textSize
        // and column count take effect.
        CatalogAdapter adapter = new CatalogAdapter(this, items, textSize, module, clickListener);

        RecyclerView.LayoutManager mLayoutManager = new CustomGridLayoutManager(getApplicationContext(), count);
        catalogRecyclerView.setLayoutManager(mLayoutManager);
        catalogRecyclerView.setItemAnimator(new DefaultItemAnimator());

        catalogRecyclerView.setAdapter(adapter);
    }

    private List<GridItem> convertProductsToGridItems(List<Product> products) {
        // Also assigns the items field, which the caller then assigns again with the same list.
        items = new ArrayList<>();
        for (Product product : products) {
            // Each product becomes one grid item carrying its stored current amount, its rest
            // inventory in the chosen warehouse and its price for the chosen price type.
            items.add(new GridItem(product.getName(), product.getCode(), product.getCurrentAmount(),
                    product.getRestInventory(wareHouseIndex, false, true),
                    product.getPrice(priceType, false, true),
                    product.getSubGroup(), null, false));
        }
        return items;
    }

    private List<GridItem> convertProductGroupsToGridItems(List<ProductGroup> groups) {
        items = new ArrayList<>();
        for (ProductGroup group : groups) {
            // Group items carry only the name, so groups and products share one adapter.
            items.add(new GridItem(group.getName()));
        }
        return items;
    }

    /**
     * Receives taps from the adapter: a short tap either moves down a level or edits a quantity,
     * and a long tap opens the detail screen with a shared-image transition.
     */
    public class ItemClickListener implements CatalogAdapter.OnItemClickListener {

        private Activity activity;

        public ItemClickListener(Activity activity){
            this.activity = activity;
        }

        @Override
        public void onItemClick(GridItem item, int position) {
            if (groupSelected) {

                catalogRecyclerView.getVerticalScrollbarPosition();

                ProductGroup group = groups.get(position);
                groupName = group.getName();

                // A main group opens its subgroups; any other group opens its products, with
                // groupName as the filter.
                if (group.isMainGroup()) {
                    mainGroupId = group.getId();
                    itemType = ItemTypes.SubGroup;
                    refreshGroupRecyclerView();
                } else {
                    itemType = ItemTypes.Product;
                    refreshProductRecyclerView();
                }
            } else {
                final Product product = products.get(position);

                // Only products with isBlocked equal to 0 can be edited; any other value shows the
                // product-blocked warning.
                if (product.isBlocked == 0) {
                    // calculater dialog cagirilir
                    final DialogHelper.CalculatorDialog calculatorDialog = new DialogHelper.CalculatorDialog(CatalogActivity.this);
                    calculatorDialog.setUnits(product.GetUnits());
                    calculatorDialog.setCancelable(true);
                    calculatorDialog.setProductName(product.getName());
                    calculatorDialog.setDisableFractional(configuration.getDisableFractional());
                    // The calculator starts from the amount already on the grid item.
                    calculatorDialog.setResult(item.getCurrentAmount());
                    calculatorDialog.SetPositiveButtonListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The entered value times the coefficient of the selected unit gives
                            // the amount in base units, e.g. 3 packs with coefficient 12 give 36.
                            float result = calculatorDialog.getResultAsFloat() * calculatorDialog.getCurrentCoefficient();

                            // Checks run in order: the minimum amount, then whether the unit is
                            // blocked, then stock for Sale and Order; each failure shows its own
                            // warning and leaves the amount unchanged.
                            if (product.checkMinAmount(result, module)) {
                                int selectedUnitIndex = calculatorDialog.getUnitIndex();
                                if (!product.isBlockedUnit(context, selectedUnitIndex, filterPromo, module)) {

                                    if (Constants.Modules.Sale == module || Constants.Modules.Order == module) {
                                        // Stock check: with result 36 and rest 30, Sale rejects
                                        // the amount, while Order accepts it when the
                                        // configuration allows going below zero.
                                        float restInventory = product.getRestInventory(wareHouseIndex, false, false);

                                        if (result <= restInventory || (configuration.isAviableOrderMinusControl() && Constants.Modules.Order == module)) {
                                            // The grid item, the adapter and the database row are
                                            // updated together so the grid and PRODUCT agree.
                                            item.setCurrentAmount(result);
                                            ((CatalogAdapter) catalogRecyclerView.getAdapter()).notifyDataSetChanged();
                                            updateCurrentAmount(product.getProductId(), result);
                                        } else {
                                            DialogHelper.showMessageWithButton(context,
                                                    context.getString(R.string.warning),
                                                    context.getString(R.string.not_enough_product));
                                        }
                                    } else {
                                        // Modules other than Sale and Order skip the stock check.
                                        item.setCurrentAmount(result);
                                        ((CatalogAdapter) catalogRecyclerView.getAdapter()).notifyDataSetChanged();
                                        updateCurrentAmount(product.getProductId(), result);
                                    }
                                } else {
                                    DialogHelper.showMessageWithButton(context,
                                            context.getString(R.string.warning),
                                            context.getString(R.string.unit_blocked));
                                }
                            } else {
                                DialogHelper.showMessageWithButton(context,
                                        context.getString(R.string.warning),
                                        context.getString(R.string.less_than_min_amount) + product.getMinAmount());
                            }
                        }
                    });
                    calculatorDialog.show();
                } else {
                    DialogHelper.showMessageWithButton(CatalogActivity.this, getApplicationContext().getString(R.string.warning),
                            getApplicationContext().getString(R.string.product_blocked));
                }
            }
        }

        @Override
        public void onItemLongClick(GridItem item, int position, ImageView sharedImageView) {
            // The code and group name are passed because CatalogDetailActivity builds its image
            // path from them; the transition name lets its image pick up the same name for the
            // animation.
            Intent intent = new Intent(activity, CatalogDetailActivity.class);
            intent.putExtra("code", item.getCode());
            intent.putExtra("group", item.getGroupName());
            intent.putExtra("transitionName", ViewCompat.getTransitionName(sharedImageView));

            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(activity,
                            sharedImageView,
                            ViewCompat.getTransitionName(sharedImageView));

            activity.startActivity(intent, options.toBundle());
        }
    }

    /**
     * Each zoom in removes one column and adds 2 to textSize, down to a single column (4 columns
     * at 10 become 3 at 12); it does nothing while groups are shown.
     */
    private void zoomInGridView() {
        if (!groupSelected) {
            if (spanCount > 1) {
                --spanCount;
                textSize += 2;
            }

            refreshRecyclerView(spanCount);
        }
    }

    /**
     * The reverse of zoom in: one more column and 2 less on textSize, up to 4 columns.
     */
    private void zoomOutGridView() {
        if (!groupSelected) {
            if (spanCount < 4) {
                ++spanCount;
                textSize -= 2;
            }

            refreshRecyclerView(spanCount);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps from Product to SubGroup to MainGroup, clearing the search and the zoom.
        // From MainGroup it returns result code 4, the same as save.
        if (!itemType.equals(ItemTypes.MainGroup)) {
            // Search and zoom are reset because the level being returned to is reloaded with its
            // full list and the default sizes.
            searchedValue = "";
            textSize = 10;
            spanCount = 4;
            if (itemType.equals(ItemTypes.Product)) {
                itemType = ItemTypes.SubGroup;
            } else {
                itemType = ItemTypes.MainGroup;
            }

            refreshGroupRecyclerView();
        } else {
            setResult(Tags.PRODUCT_ACTIVITY_TAG);
            finish();
        }
    }

    /**
     * Submitting stores the text and reloads the current level; returning false leaves the
     * SearchView's default handling in place.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String searchedStr) {
            searchedValue = searchedStr;
            if (groupSelected) {
                refreshGroupRecyclerView();
            } else {
                refreshProductRecyclerView();
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Only a cleared field reloads the list; any other typing waits for submit.
            if (Utils.stringIsNullOrEmpty(s)) {
                searchedValue = "";
                if (groupSelected) {
                    refreshGroupRecyclerView();
                } else {
                    refreshProductRecyclerView();
                }
            }
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_catalog_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        searchView.setOnQueryTextListener(searchListener);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save finishes with the same result code that Back uses from the main-group level.
        switch (item.getItemId()) {
            case R.id.action_save:
                setResult(Tags.PRODUCT_ACTIVITY_TAG);
                finish();
                break;

            case R.id.action_zoom_in:
                zoomInGridView();
                break;

            case R.id.action_zoom_out:
                zoomOutGridView();
                break;
        }
        return false;
    }
}
