/*
 * Shows a paged, searchable product list with a group tree and a stock-total footer, and returns a
 * result code when the user saves. onCreate reads the intent extras, then calls initiliaze,
 * loadData and refreshGroups, and loads the first page unless the configuration says there are
 * many products. Search, the filter dialog, group clicks and the groups dialog all follow one
 * pattern: set a filter field, call resetListView, then call refreshData. refreshData queries on a
 * background thread and hands the rows to the adapter on the UI thread. Scrolling to the end
 * raises pageCount and loads the next page.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.qualezo.msoft.mplussf.Adapters.ProductAdapter;
import com.qualezo.msoft.mplussf.Adapters.ProductGroupAdapter;
import com.qualezo.msoft.mplussf.Interfaces.IActivity;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.Product.ProductGroup;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.ProductGroupRepository;
import com.qualezo.msoft.mplussf.Repositories.ProductRepository;

import java.util.ArrayList;
import java.util.List;

public class ProductActivity extends AppCompatActivity implements IActivity {
    /**
     * Public and static, so it outlives any single instance and can be read from outside this
     * activity; only the child click in refreshGroups writes it here.
     */
    public static long selectedGroupId = 0;

    public Constants.Modules module;
    private long clientId;
    private Client client;
    /**
     * Chooses which PRICEn column changeTotal uses, and is passed to the adapter; it defaults to 1
     * when the extra is absent.
     */
    private short priceType;
    /**
     * Passed to the repository query and the adapter, so both work against the same warehouse.
     */
    private short wareHouseIndex;
    private SwipeMenuListView productListView;
    private ExpandableListView groupExpandableListView;
    private ProductAdapter adapter;
    private ProductGroupAdapter groupAdapter;
    private Configuration configuration;
    private TextView countTextView;
    private TextView sumTextView;
    private ProductGroupRepository groupRepository;
    private ProductRepository productRepository;

    private List<Product> products;
    private List<ProductGroup> groups;
    private List<String> orderByColumns;
    private String searchValue = "";
    private ProductRepository.FilterType filterType;
    /**
     * Zero-based page sent to the repository; the scroll listener raises it and resetListView sets
     * it back to 0.
     */
    private int pageCount = 0;
    private long mainGroupId;
    /**
     * Stays 0 until a group is chosen; clicking the synthetic all-products group sets it to -1.
     */
    private long subGroupId;
    private String productCategoryCondition;
    /**
     * Appended to every product query, so Arrival mode only lists rows with CAN_ARRIVAL = 1.
     */
    private String additionalCondition;

    @Override
    public void initiliaze() {
        configuration = Configuration.Factory(getApplicationContext());

        productListView = (SwipeMenuListView) findViewById(R.id.product_listView);
        countTextView = (TextView) findViewById(R.id.product_count_textView);
        sumTextView = (TextView) findViewById(R.id.product_sum_textView);
        groupExpandableListView = (ExpandableListView) findViewById(R.id.product_groups_listView);

        groupRepository = new ProductGroupRepository();
        productRepository = new ProductRepository();

        orderByColumns = new ArrayList<>();

        productListView.setOnScrollListener(onScrollListener());

        // module must already be set from the extras, which onCreate does before calling this;
        // with no extras, module is null and no condition is added.
        if (module == Constants.Modules.Arrival) {
            additionalCondition = " AND CAN_ARRIVAL = 1";
        } else {
            additionalCondition = "";
        }

    }

    /**
     * Runs once from onCreate; each call appends another sort column, so calling it again would
     * repeat the ordering.
     */
    private void loadData() {
        String filterPromoCl = "";

        if (configuration.isOrderByName()) {
            orderByColumns.add("NAME");
        } else {
            orderByColumns.add("CODE");
        }

        filterType = ProductRepository.FilterType.All;

        // Move and Counting never read the client's promo filter, so they pass an empty filter to
        // the adapter.
        if (module != Constants.Modules.Move && module != Constants.Modules.Counting) {
            filterPromoCl = client.getPromoFilter();
        }

        // The adapter starts empty; refreshData fills it page by page.
        adapter = new ProductAdapter(this, new ArrayList<Product>(), priceType, wareHouseIndex, filterPromoCl);
        productListView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Defaults: price type 1, warehouse 0, client 0, empty category condition.
            priceType = extra.getShort("priceType", (short) 1);
            wareHouseIndex = extra.getShort("wareHouseIndex", (short) 0);
            clientId = extra.getLong("clientId", 0);
            module = (Constants.Modules) extra.get("module");
            productCategoryCondition = extra.getString("productCategoryCondition", "");

            client = Client.findById(Client.class, clientId);
        }
        // The layout must be set before initiliaze, because initiliaze looks up its views with
        // findViewById.
        setContentView(R.layout.activity_product);

        initiliaze();
        loadData();
        refreshGroups();

        // With many products the list starts empty until a search, filter or group choice triggers
        // a load.
        if (!configuration.isHasManyProducts()) {
            refreshData();
        }

        // The totals cover every product with CURRENT_AMOUNT>0, whatever filter is active in the
        // list.
        changeTotal();
    }

    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With threshold 1 the next page loads only when the last row is visible: for 20
                // rows, position 19 >= 20 - 1 fires.
                int threshold = 1;
                int count = productListView.getCount();

                // Load the next page once scrolling stops at the end of the list
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (productListView.getLastVisiblePosition() >= count - threshold) {
                        pageCount++;
                        refreshData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    DialogHelper.MPlusDialog dialog;

    private void refreshData() {
        // The modal, non-cancelable dialog blocks further input until the UI-thread step dismisses
        // it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.downloading), getString(R.string.products_downloading), true);
        progressDialog.setCancelable(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread and reads the filter fields as they are when the thread
                // runs.
                products = productRepository.GetFilteredProducts(searchValue, subGroupId, wareHouseIndex, filterType, orderByColumns, pageCount, productCategoryCondition, additionalCondition);

                // Sale cases depend on the client, so they are skipped for Move and Counting, just
                // as the promo filter is.
                if (module != Constants.Modules.Move && module != Constants.Modules.Counting)
                    products = InvoiceManager.ApplySaleCases(clientId, products);

                // The adapter and the dialog may only be touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addNewData(products);
                        progressDialog.dismiss();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Every filter change calls this before refreshData, so rows from the old filter are not mixed
     * with the new page and paging restarts at 0.
     */
    private void resetListView() {
        productListView.setSelectionFromTop(0, 0);
        pageCount = 0;
        adapter.clearData();
    }

    /**
     * Submitting a query runs a search; a text change only reloads when the field is cleared, so
     * typing alone never queries the database.
     */
    private SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            searchValue = query;
            resetListView();
            refreshData();
            // Returning false leaves the SearchView's default handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (Utils.stringIsNullOrEmpty(newText)) {
                searchValue = "";
                resetListView();
                refreshData();
            }
            return false;
        }
    };

    private void refreshGroups() {
        groups = new ArrayList<>();
        // A synthetic first group with id -1 gives the user a way back to all products.
        groups.add(new ProductGroup(-1, getString(R.string.all_products), 0, true));
        groups.addAll(groupRepository.GetGroupsWithChild());
        groupAdapter = new ProductGroupAdapter(this, groups);
        groupExpandableListView.setAdapter(groupAdapter);
        groupExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    selectedGroupId = id;
                    subGroupId = id;
                    resetListView();
                    refreshData();
                    // Redraws the group tree after selectedGroupId has changed.
                    groupAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                return false;
            }
        });
        groupExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only the -1 group reloads the list; other groups just expand or collapse,
                // because false leaves the default click handling in place.
                mainGroupId = id;
                if (mainGroupId == -1) {
                    subGroupId = -1;
                    resetListView();
                    refreshData();
                }
                return false;
            }
        });
    }

    public void changeTotal() {
        String query = String.valueOf(priceType);
        // For priceType 2 the expression becomes "PRICE2-CURRENT_PRICE", so the sum is each amount
        // times the gap between that price and the current price.
        query = "PRICE" + query + "-CURRENT_PRICE";
        String countStr = SugarManager.executeSelect(this, "SELECT COUNT(*) FROM PRODUCT WHERE CURRENT_AMOUNT>0");
        String countSum = SugarManager.executeSelect(this, "SELECT ROUND(SUM(CURRENT_AMOUNT),4) FROM PRODUCT WHERE CURRENT_AMOUNT>0");
        String sum = SugarManager.executeSelect(this, "SELECT ROUND(SUM(CURRENT_AMOUNT*(" + query + ")),4) FROM PRODUCT WHERE CURRENT_AMOUNT>0");
        // Expresses the amount in the second unit: an amount of 12 with UNIT_CF2 6 adds 2.
        String unitCount2 = SugarManager.executeSelect(this, "SELECT ROUND(SUM(CURRENT_AMOUNT/UNIT_CF2),2) FROM PRODUCT WHERE CURRENT_AMOUNT>0");
        String weightTotal = SugarManager.executeSelect(this, "SELECT ROUND(SUM(CURRENT_AMOUNT*WEIGHT),2) FROM PRODUCT WHERE CURRENT_AMOUNT>0");
        String scanCount = SugarManager.executeSelect(this, "SELECT ROUND(SUM(SCAN_COUNT),2) FROM PRODUCT WHERE CURRENT_AMOUNT>0");

        // An empty or null query result, such as a SUM over no matching rows, is shown as 0.
        if (Utils.stringIsNullOrEmpty(countSum)) {
            countSum = "0";
        }
        if (Utils.stringIsNullOrEmpty(countStr)) {
            countStr = "0";
        }
        if (Utils.stringIsNullOrEmpty(sum)) {
            sum = "0";
        }
        if (Utils.stringIsNullOrEmpty(unitCount2)) {
            unitCount2 = "0";
        }
        if (Utils.stringIsNullOrEmpty(weightTotal)) {
            weightTotal = "0";
        }
        if (Utils.stringIsNullOrEmpty(scanCount)) {
            scanCount = "0";
        }

        // Footer layout: amount / scan count / second-unit count / weight in kg / number of
        // products.
        countTextView.setText(getString(R.string.total_count) + " : " + countSum + "/" + scanCount + "/" + unitCount2 + "/" + weightTotal + "kg / N=" + countStr + " ");
        sumTextView.setText(getString(R.string.total_sum) + " : " + sum);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_product_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

        SearchView searchView = null;
        if (menuItem != null) {
            searchView = (SearchView) menuItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        searchView.setOnQueryTextListener(searchListener);

        return super.onCreateOptionsMenu(menu);
    }

    private void ShowFilterDialog() {
        // The order of these entries is the index that the click handler switches on.
        CharSequence[] items = {getString(R.string.all_products), getString(R.string.not_warehouse_product), getString(R.string.exists_rest_product)};
        AlertDialog dlgOperations = DialogHelper.getListDialog(this, getString(R.string.filters), items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any other index keeps the current filterType but still reloads the list.
                switch (which) {
                    case 0:
                        filterType = ProductRepository.FilterType.All;
                        break;
                    case 1:
                        filterType = ProductRepository.FilterType.Zero;
                        break;
                    case 2:
                        filterType = ProductRepository.FilterType.MoreThanZero;
                        break;
                }
                resetListView();
                refreshData();
                dialog.dismiss();
            }
        });
        dlgOperations.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_product_filter:
                ShowFilterDialog();
                break;
            case R.id.action_product_groupping:
                ChangeProductGroup();
                break;
            case R.id.action_product_save:
                // Hands PRODUCT_ACTIVITY_TAG back to the caller as the result code.
                setResult(Tags.PRODUCT_ACTIVITY_TAG);
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, the unhandled ones included.
        return true;
    }

    /**
     * Does the same as the group tree in refreshGroups, but inside a dialog that closes after a
     * choice; it does not update selectedGroupId.
     */
    private void ChangeProductGroup() {
        ExpandableListView.OnGroupClickListener groupClickListener;
        ExpandableListView.OnChildClickListener childClickListener;
        groupClickListener = new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                mainGroupId = id;
                if (mainGroupId == -1) {
                    subGroupId = -1;
                    resetListView();
                    refreshData();
                    // The dialog field is assigned at the bottom of this method, before the dialog
                    // is shown, so it is set by the time any click arrives.
                    dialog.dismiss();
                }
                return false;
            }
        };
        childClickListener = new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    subGroupId = id;
                    dialog.dismiss();
                    resetListView();
                    refreshData();
                } catch (Exception e) {
                }
                return false;
            }
        };
        dialog = DialogHelper.getGroupsDialog(this, getString(R.string.product_groups), groups, groupClickListener, childClickListener);
        dialog.show();
    }
}
