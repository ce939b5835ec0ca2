/*
 * Robolectric tests that park a document's cart as a package in ProductArchiveActivity and restore
 * it into another document. packages opens the package screen from a toolbar menu item, and
 * tapPackage taps one of its rows. The restored lines reach the new document only after the test
 * delivers the package screen's result to it with receiveResult. A second test checks the refusals
 * for an empty cart, a missing client and an empty package.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.widget.ListView;

import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Activities.ProductArchiveActivity;
import com.qualezo.msoft.mplussf.Models.Product.ProductArchive;
import com.qualezo.msoft.mplussf.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: parking the cart in a package and restoring it into another document. */
public class ProductArchiveTest extends DocumentTestBase {

    @Test
    public void parkedCartComesBackInANewDocument() {
        main = startMainWithData();
        InvoiceActivity sale = newDocument(R.id.nav_sale, "C001");
        // The assertions below show that these two scans come back as 5 of P001 and 1 of P002.
        scan(sale, "4760001000011", 5);
        scan(sale, "4760001000028");

        ProductArchiveActivity archive = packages(sale, R.id.action_archive_product);
        // Position 1 holds package code 2. Archiving writes one row per cart line, so two rows
        // here.
        tapPackage(archive, 1);
        confirm();
        assertTrue(archive.isFinishing());
        assertEquals(2, ProductArchive.count(ProductArchive.class, "CODE=2", null));

        // Leaving the document clears the cart; a new one starts empty and gets the package back.
        sale.onBackPressed();
        confirm();
        InvoiceActivity next = newDocument(R.id.nav_sale, "C001");
        assertEquals(0, lines(next).invoiceLines.size());
        ProductArchiveActivity restore = packages(next, R.id.action_un_archive_product);
        tapPackage(restore, 1);
        confirm();
        assertEquals(9, shadowOf(restore).getResultCode());
        // Robolectric does not hand the result back by itself, so result 9 is delivered by hand
        // with the base's started intent as the request.
        shadowOf(next).receiveResult(started, 9, null);
        idle();
        assertEquals(2, lines(next).invoiceLines.size());
        // The products' cart amounts are restored to the parked 5 and 1.
        assertEquals(5f, product("P001").getCurrentAmount(), 0);
        assertEquals(1f, product("P002").getCurrentAmount(), 0);
    }

    @Test
    public void emptyCartEmptyPackageAndNoClientAreRefused() {
        main = startMainWithData();
        InvoiceActivity sale = newDocument(R.id.nav_sale, null);
        // With no lines, archiving is refused. Restoring is then refused because no client is
        // chosen yet.
        sale.onOptionsItemSelected(new RoboMenuItem(R.id.action_archive_product));
        assertEquals(string(R.string.not_selected_products), lastMessage());
        sale.onOptionsItemSelected(new RoboMenuItem(R.id.action_un_archive_product));
        assertEquals(string(R.string.select_client), lastMessage());

        pickClient(sale, "C001");
        ProductArchiveActivity restore = packages(sale, R.id.action_un_archive_product);
        // The package at position 2 holds no rows.
        tapPackage(restore, 2);
        assertEquals(string(R.string.no_product_in_package), lastMessage());
    }

    /** Opens the package screen from the document's toolbar menu. */
    private ProductArchiveActivity packages(InvoiceActivity activity, int itemId) {
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        return openStarted(activity, ProductArchiveActivity.class);
    }

    private static void tapPackage(ProductArchiveActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.product_archive_listView);
        // Passes position + 1 as the row id, matching package codes that sit one above their list
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position + 1);
        idle();
    }
}
