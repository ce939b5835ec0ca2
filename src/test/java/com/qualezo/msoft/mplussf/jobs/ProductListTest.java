/*
 * Robolectric tests for ProductActivity opened from a document. They cover the group tree, search,
 * the stock filter, the calculator with units and warehouse stock, order minimum and maximum
 * amounts, and the return of chosen amounts to the document as lines. The calculator writes each
 * product's cart amount at once, and the document only gets lines after the product screen saves
 * and its result is delivered by hand. Filtering and search run asynchronously, so waitForRows and
 * waitFor poll until the list holds the expected product codes.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Activities.ProductActivity;
import com.qualezo.msoft.mplussf.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J16: adding products to a document from the product list. */
public class ProductListTest extends DocumentTestBase {

    @Test
    public void groupsSearchAndCalculatorWithUnitsFillTheLines() {
        main = startMainWithData();
        InvoiceActivity sale = newDocument(R.id.nav_sale, "C001");
        ProductActivity products = openProducts(sale);
        final ListView list = (ListView) products.findViewById(R.id.product_listView);
        // All six seeded products are listed before any group or filter is chosen.
        assertEquals(6, list.getAdapter().getCount());

        // Side tree: main group Drinks (after "all products"), its first child Juice.
        ExpandableListView groups = (ExpandableListView) products.findViewById(R.id.product_groups_listView);
        // Group 0 is "all products", so group 1 is Drinks. Its first child is clicked at its flat
        // position and with its adapter id.
        groups.expandGroup(1);
        int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        groups.performItemClick(null, flat, groups.getExpandableListAdapter().getChildId(1, 0));
        waitForRows(list, "P001,P002");

        SearchView search = searchView(products);
        // Submitting "orange" narrows the list to P002. Clearing the query without submitting
        // brings back the group's two rows.
        search.setQuery("orange", true);
        waitForRows(list, "P002");
        search.setQuery("", false);
        waitForRows(list, "P001,P002");

        // Two boxes of 12 from W1 (120 in stock); another row is bound while the calculator is open.
        row(list, "P001").findViewById(R.id.product_amount_textView).performClick();
        // Fetching P002's row binds another list view while the calculator is open; the amount
        // must still go to P001.
        row(list, "P002");
        // Unit index 1 is the box of 12, so "2" gives 24.
        calculate("2", 1);
        assertEquals(24f, product("P001").getCurrentAmount(), 0);
        // 24 × 2.5 gives the shown sum of 60.
        assertEquals(string(R.string.total_sum) + " : 60", text(products, R.id.product_sum_textView));

        products.onOptionsItemSelected(new RoboMenuItem(R.id.action_product_save));
        assertEquals(4, shadowOf(products).getResultCode());
        // Result 4 is delivered by hand, and the document turns the 24 of P001 into its only line.
        shadowOf(sale).receiveResult(started, 4, null);
        idle();
        assertEquals(1, lines(sale).invoiceLines.size());
        assertEquals(24f, lines(sale).invoiceLines.get(0).getAmount(), 0);
    }

    @Test
    public void stockFilterAndStockCheckUseTheChosenWarehouse() {
        main = startMainWithData();
        InvoiceActivity sale = newDocument(R.id.nav_sale, null);
        sale.findViewById(R.id.invoice_add_product_button).performClick();
        assertEquals(string(R.string.select_client),
                String.valueOf(((TextView) sale.findViewById(R.id.invoice_client_textView)).getError()));
        pickClient(sale, "C001");

        // Warehouse W2 (second in the list): P005 has none there, P002 has 12.
        sale.findViewById(R.id.invoice_wareHouse_textView).performClick();
        // Position 1 in the warehouse dialog is W2, which later stock checks use.
        pickInDialog(1);
        ProductActivity products = openProducts(sale);
        ListView list = (ListView) products.findViewById(R.id.product_listView);

        products.onOptionsItemSelected(new RoboMenuItem(R.id.action_product_filter));
        ListView filters = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Filter 1 leaves only P005, which has no stock in W2.
        filters.performItemClick(null, 1, 1);
        waitForRows(list, "P005");

        products.onOptionsItemSelected(new RoboMenuItem(R.id.action_product_filter));
        // Filter 0 shows all six rows again.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        waitFor(rowCount(list, 6));
        row(list, "P002").findViewById(R.id.product_amount_textView).performClick();
        // Two boxes, 2 × 12 = 24, exceed W2's 12, so they are refused and the amount stays 0. One
        // box, 12, fits exactly.
        calculate("2", 1);
        assertEquals(string(R.string.not_enough_product), lastMessage());
        assertEquals(0f, product("P002").getCurrentAmount(), 0);
        row(list, "P002").findViewById(R.id.product_amount_textView).performClick();
        calculate("1", 1);
        assertEquals(12f, product("P002").getCurrentAmount(), 0);
    }

    @Test
    public void orderRefusesLessThanTheMinimumAndMoreThanTheMaximum() {
        // Sets P001's "maxa" to 30, the maximum that the second entry breaks.
        server.store().productByCode("P001").addProperty("maxa", 30);
        main = startMainWithData();
        InvoiceActivity order = newDocument(R.id.nav_order, "C001");
        ProductActivity products = openProducts(order);
        ListView list = (ListView) products.findViewById(R.id.product_listView);
        row(list, "P001").findViewById(R.id.product_amount_textView).performClick();
        // At unit 0, 0.5 is below the minimum of 1.0. The message ends with that limit, and
        // nothing is stored.
        calculate("0.5", 0);
        assertEquals(string(R.string.less_than_min_amount) + "1.0", lastMessage());
        row(list, "P001").findViewById(R.id.product_amount_textView).performClick();
        // 36 is above the maximum of 30, so the amount stays 0.
        calculate("36", 0);
        assertEquals(string(R.string.more_than_max_amount) + "30.0", lastMessage());
        assertEquals(0f, product("P001").getCurrentAmount(), 0);
    }

    @Test
    public void moveOutOfAnUnlistedWarehouseKeepsTheOwnStockInBrackets() {
        // Van 2 is no warehouse of the agent's, so the move shows the total stock with W1's own in brackets.
        server.store().agent(AGENT).getAsJsonArray("moveWarehouses").set(0, JsonParser.parseString("{\"id\":\"W3\",\"nm\":\"Van 2\",\"tp\":\"1\"}"));
        main = startMainWithData();
        ProductActivity products = openProducts(newDocument(openModule(R.id.nav_move)));
        View p003 = row((ListView) products.findViewById(R.id.product_listView), "P003");
        p003.findViewById(R.id.product_amount_textView).performClick();
        calculate("6", 0);
        assertEquals("638.0 (500.0)", ((TextView) p003.findViewById(R.id.product_rest_textview)).getText().toString());
    }

    private static SearchView searchView(ProductActivity products) {
        // The search view exists only in the options menu, so the menu is built on a MenuBuilder
        // to reach the item's action view.
        MenuBuilder menu = new MenuBuilder(products);
        products.onCreateOptionsMenu(menu);
        return (SearchView) menu.findItem(R.id.action_search).getActionView();
    }

    private static void waitForRows(final ListView list, final String expected) {
        // Polls until the list's product codes, joined as "P001,P002", equal the expected string.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return codes(list).equals(expected);
            }
        });
    }
}
