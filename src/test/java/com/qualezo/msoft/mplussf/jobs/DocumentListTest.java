/*
 * Drives the document lists of the sale, order, counting and move modules through the user steps
 * of DocumentTestBase. Each test starts the main screen with seeded data, opens a module from the
 * drawer and saves documents through InvoiceActivity or CountingActivity. It then acts on list
 * rows through swipeItem, the context menu or the filter dialog. Assertions read the list's count
 * and total labels, the stored Invoice, InvoiceLine and Cash records and product stock, so every
 * expected figure depends on the seed data's prices, discounts and stock. saveDocument and
 * newCounting end with backToList, so the list reloads before the next step.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.ListView;

import com.qualezo.msoft.mplussf.Activities.ClientInfoActivity;
import com.qualezo.msoft.mplussf.Activities.CountingActivity;
import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Activities.PrintFormatsActivity;
import com.qualezo.msoft.mplussf.Fragments.InvoicesFragment;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.R;

import org.junit.Test;
import org.mockito.AdditionalAnswers;
import org.mockito.Mockito;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 document lists, J21 open and edit, J22 delete. */
public class DocumentListTest extends DocumentTestBase {

    @Test
    public void saleListCountsTotalsAndOffersRowActions() {
        main = startMainWithData();
        InvoicesFragment list = openModule(R.id.nav_sale);
        saveDocument(list, "C001", null, "P001", 2);
        saveDocument(list, "C002", null, "P003", 10);
        // 2 x 2.5, and 10 x 0.5 less the client's 2 %
        assertEquals(main.getString(R.string.document_count) + ":2", text(main, R.id.invoice_count_textView));
        // The total is 2 x 2.5 + 10 x 0.5 x 0.98 = 5 + 4.9 = 9.9. Only the prefix up to the space
        // is compared, because more text follows the number in the label.
        assertTrue(text(main, R.id.invoice_total_textView).startsWith(main.getString(R.string.total_sum) + ":9.9 "));
        ListView rows = (ListView) main.findViewById(R.id.order_listView);

        // Swipe action 0 on the first row starts PrintFormatsActivity, which receives the module
        // as a serializable extra.
        swipeItem(rows, 0, 0);
        Intent print = shadowOf(main).getNextStartedActivity();
        assertEquals(PrintFormatsActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(Constants.Modules.Sale, print.getSerializableExtra("module"));

        // Swipe action 3 on the second row opens ClientInfoActivity for that row's client, which
        // is checked against the adapter's item at position 1.
        swipeItem(rows, 1, 3);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(ClientInfoActivity.class.getName(), info.getComponent().getClassName());
        Invoice second = (Invoice) rows.getAdapter().getItem(1);
        assertEquals(second.getClientId(), info.getLongExtra("clientId", -1));

        RoboMenu menu = new RoboMenu(main);
        // RoboMenu is wrapped in a Mockito mock that delegates every call to it. The fragment can
        // then be handed a ContextMenu while its items land in the RoboMenu, where the test can
        // inspect them.
        ContextMenu contextMenu = Mockito.mock(ContextMenu.class, AdditionalAnswers.delegatesTo(menu));
        // The menu info names position 1, so the menu is built for the second invoice.
        list.onCreateContextMenu(contextMenu, rows,
                new android.widget.AdapterView.AdapterContextMenuInfo(rows.getAdapter().getView(1, null, rows), 1, 0));
        assertEquals(2, menu.size());
        assertEquals(main.getString(R.string.add_promotion), menu.getItem(0).getTitle().toString());
        MenuItem createCash = menu.getItem(1);
        assertEquals(main.getString(R.string.create_cash), createCash.getTitle().toString());
        // Choosing create cash asks for confirmation. Afterwards the first stored Cash is tied to
        // the second invoice and holds that invoice's net total.
        list.onContextItemSelected(createCash);
        confirm();
        assertEquals(main.getString(R.string.cash_created), lastMessage());
        Cash cash = Cash.listAll(Cash.class).get(0);
        assertEquals(second.getId().longValue(), cash.getInvoiceId());
        assertEquals(second.getNetTotal(), cash.getAmount(), 0.001f);
    }

    @Test
    public void recreatedListKeepsItsModule() {
        main = startMainWithData();
        openModule(R.id.nav_order);
        // recreate rebuilds MainActivity after the order module was opened. The static
        // InvoicesFragment.trCode must still hold 6 afterwards.
        mainController.recreate();
        assertEquals(6, InvoicesFragment.trCode);
    }

    @Test
    public void countingListFiltersByCountingType() {
        main = startMainWithData();
        InvoicesFragment list = openModule(R.id.nav_counting);
        // The type positions 0, 1, 1 give one document of the first type and two of the second.
        newCounting(list, 0);
        newCounting(list, 1);
        newCounting(list, 1);
        assertEquals(main.getString(R.string.document_count) + ":2", countFilteredBy(list, 1));
        assertEquals(main.getString(R.string.document_count) + ":1", countFilteredBy(list, 0));
        // Filter position 3 shows all three documents.
        assertEquals(main.getString(R.string.document_count) + ":3", countFilteredBy(list, 3));
    }

    @Test
    public void editGivesStockBackWhileOpenAndSavesTheChange() {
        main = startMainWithData();
        // Selling 3 of P001 from Van 1 lowers its RestInventory1 from 30 to 27.
        saveDocument(openModule(R.id.nav_sale), "C002", "Van 1", "P001", 3);
        Invoice saved = Invoice.listAll(Invoice.class).get(0);
        assertEquals(27, product("P001").getRestInventory1(), 0.001f);
        ListView rows = (ListView) main.findViewById(R.id.order_listView);

        // Swipe action 1 opens the saved sale for editing, which gives its 3 back, so the stock
        // reads 30 while the screen is open.
        swipeItem(rows, 0, 1);
        InvoiceActivity edit = openStarted(main, InvoiceActivity.class);
        assertEquals(30, product("P001").getRestInventory1(), 0.001f);
        assertEquals(1, lines(edit).invoiceLines.size());
        assertEquals("Van 1 (W2)", text(edit, R.id.invoice_wareHouse_textView));
        // Back asks sure_exit. Confirming leaves without saving and takes the 3 again, back to 27,
        // while RestInventory0 stays at 120.
        edit.onBackPressed();
        assertEquals(edit.getString(R.string.sure_exit), lastMessage());
        confirm();
        assertEquals(27, product("P001").getRestInventory1(), 0.001f);
        assertEquals(120, product("P001").getRestInventory0(), 0.001f);
        backToList(edit);

        // Reopening gives the 3 back (30). Scanning 2 more of P001 merges into the same line, so
        // the saved line holds 3 + 2 = 5 and stock ends at 30 - 5 = 25.
        swipeItem(rows, 0, 1);
        edit = openStarted(main, InvoiceActivity.class);
        scan(edit, "P001", 2);
        // A line added while editing gets the client's 2 %.
        scan(edit, "P003", 1);
        assertEquals(2f, product("P003").getDiscount(), 0);
        save(edit);
        assertEquals(25, product("P001").getRestInventory1(), 0.001f);
        List<Invoice> invoices = Invoice.listAll(Invoice.class);
        // Saving an edited document updates the existing record: there is still one Invoice, with
        // the same id and guid.
        assertEquals(1, invoices.size());
        assertEquals(saved.getId(), invoices.get(0).getId());
        assertEquals(saved.getGuid(), invoices.get(0).getGuid());
        assertEquals(2f, invoices.get(0).getClientDiscount(), 0);
        List<InvoiceLine> lines = InvoiceLine.listAll(InvoiceLine.class);
        assertEquals(2, lines.size());
        assertEquals(5, lines.get(0).getAmount(), 0.001f);
    }

    @Test
    public void leavingAnOpenedMoveTakesStockFromItsOwnOutWarehouse() {
        main = startMainWithData();
        // A move of 6 P003 out of Van 1 lowers RestInventory1 from 96 to 90.
        saveDocument(openModule(R.id.nav_move), null, "Van 1", "P003", 6);
        assertEquals(90, product("P003").getRestInventory1(), 0.001f);
        swipeItem((ListView) main.findViewById(R.id.order_listView), 0, 1);
        InvoiceActivity edit = openStarted(main, InvoiceActivity.class);
        // Opening the move gives its 6 back (96). Confirming Back takes them again from the move's
        // own out warehouse, leaving 90, while RestInventory0 stays at 500.
        assertEquals(96, product("P003").getRestInventory1(), 0.001f);
        edit.onBackPressed();
        confirm();
        assertEquals(90, product("P003").getRestInventory1(), 0.001f);
        assertEquals(500, product("P003").getRestInventory0(), 0.001f);
    }

    @Test
    public void printedDocumentIsShownOnlyAndCannotBeRemoved() {
        // The server setting irap is set before start-up. With it on, printing a sale marks the
        // sale as Printed.
        serverSettings().addProperty("irap", true);
        main = startMainWithData();
        InvoicesFragment list = openModule(R.id.nav_sale);
        saveDocument(list, "C001", null, "P001", 2);
        ListView rows = (ListView) main.findViewById(R.id.order_listView);
        swipeItem(rows, 0, 0);
        assertEquals(Constants.Statuses.Printed, Invoice.listAll(Invoice.class).get(0).getStatus());
        // Takes the print screen's intent off the queue of started activities.
        shadowOf(main).getNextStartedActivity();

        // Delete (action 2) on a Printed document is refused with cannot_remove_invoice. Edit
        // (action 1) offers only_show and, once confirmed, opens the document with its client
        // field and add-product button disabled.
        swipeItem(rows, 0, 2);
        assertEquals(main.getString(R.string.cannot_remove_invoice), lastMessage());
        swipeItem(rows, 0, 1);
        assertEquals(main.getString(R.string.only_show), lastMessage());
        confirm();
        InvoiceActivity shown = openStarted(main, InvoiceActivity.class);
        assertFalse(shown.findViewById(R.id.invoice_client_textView).isEnabled());
        assertFalse(shown.findViewById(R.id.invoice_add_product_button).isEnabled());
        // Saving the shown document is refused with cannot_update_invoice, and the invoice count
        // stays 1.
        save(shown);
        assertEquals(shown.getString(R.string.cannot_update_invoice), lastMessage());
        assertEquals(1, Invoice.count(Invoice.class));
    }

    @Test
    public void deleteRemovesTheDocumentAndPutsStockBack() {
        main = startMainWithData();
        // Selling 5 of P004 from Van 1 leaves its RestInventory1 at 15.
        saveDocument(openModule(R.id.nav_sale), "C001", "Van 1", "P004", 5);
        assertEquals(15, product("P004").getRestInventory1(), 0.001f);
        ListView rows = (ListView) main.findViewById(R.id.order_listView);
        // Delete asks do_you_want_delete_data. After confirming, the invoice and its lines are
        // gone and the 5 return (15 + 5 = 20). RestInventory0 stays at 60 and the count label
        // reads 0.
        swipeItem(rows, 0, 2);
        assertEquals(main.getString(R.string.do_you_want_delete_data), lastMessage());
        confirm();
        assertEquals(0, Invoice.count(Invoice.class));
        assertEquals(0, InvoiceLine.count(InvoiceLine.class));
        assertEquals(20, product("P004").getRestInventory1(), 0.001f);
        assertEquals(60, product("P004").getRestInventory0(), 0.001f);
        assertEquals(main.getString(R.string.document_count) + ":0", text(main, R.id.invoice_count_textView));
    }

    /** Creates and saves a document of the open module with one scanned line, and returns to the list. */
    private void saveDocument(InvoicesFragment list, String clientCode, String warehouse, String code, int count) {
        // A null clientCode or warehouse leaves that field as the new document set it.
        InvoiceActivity document = newDocument(list);
        if (clientCode != null) pickClient(document, clientCode);
        if (warehouse != null) pickInCombo(document.findViewById(R.id.invoice_wareHouse_textView), warehouse);
        scan(document, code, count);
        save(document);
        backToList(document);
    }

    /** Picks the counting type at this position in the list's filter; returns the document count then shown. */
    private String countFilteredBy(InvoicesFragment list, int type) {
        // The filter dialog's items are clicked by position, so type is a position in that list
        // rather than a stored value.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        idle();
        return text(main, R.id.invoice_count_textView);
    }

    /** Adds a counting document of the type at this position of the type dialog, with no lines. */
    private void newCounting(InvoicesFragment list, int type) {
        // The position in the add dialog picks the counting type. The counting screen gets a
        // warehouse picked before it is saved.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        idle();
        CountingActivity counting = openStarted(main, CountingActivity.class);
        pickInCombo(counting.findViewById(R.id.counting_warehouse_textView), "Van 1");
        counting.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        backToList(counting);
    }
}
