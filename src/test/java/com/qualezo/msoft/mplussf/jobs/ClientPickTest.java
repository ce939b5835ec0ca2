/*
 * Drives the client picker that a sale or order opens for result, and the new-client form that the
 * picker opens in turn. Results travel back by hand: each started Intent is opened as an activity,
 * and its result is fed to the caller with receiveResult or deliver. After that, the document
 * shows the picked client's data. The tests cover sorting, searching, the route menu, loading more
 * rows on scroll, and new-client details that are saved on an order and sent to the server.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.qualezo.msoft.mplussf.Activities.ClientActivity;
import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Activities.NewClientActivity;
import com.qualezo.msoft.mplussf.Fragments.InvoiceFragment;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 pick a client for a document, J15 new-client details for an order. */
public class ClientPickTest extends DocumentTestBase {

    @Test
    public void clientListSortsSearchesRoutesAndReturnsThePick() {
        // With route clients enabled for sales, the picker shows two tabs.
        serverSettings().getAsJsonObject("enableRouteClient")
                .addProperty("onSale", true);
        main = startMainWithData();
        InvoiceActivity sale = newDocument(openModule(R.id.nav_sale));
        sale.findViewById(R.id.invoice_client_textView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(sale).getNextStartedActivityForResult();
        // Opened from the request's own Intent so that its result can be fed back to the sale
        // against that request.
        final ClientActivity clients = open(request.intent, ClientActivity.class);
        assertEquals(2, ((TabLayout) clients.findViewById(R.id.tabs)).getTabCount());
        final ListView list = clientList(clients);
        assertEquals(3, list.getCount());

        clients.onOptionsItemSelected(new RoboMenuItem(R.id.action_client_filter));
        // Filter item 1 keeps all three rows but puts Corner Shop Ltd first. The list refills
        // later, which is why the test waits.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(rowCount(list, 3));
        assertTrue(textOf(list.getAdapter().getView(0, null, list)).contains("Corner Shop Ltd"));

        SearchView search = (SearchView) shadowOf(clients).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Submitting "shop" narrows the list to a single row, again after a wait.
        search.setQuery("shop", true);
        waitFor(rowCount(list, 1));

        // Swipe menu index 1 starts Google Maps navigation, which for this row targets 0,0.
        swipeItem(list, 0, 1);
        Intent maps = shadowOf(clients).getNextStartedActivity();
        assertEquals("google.navigation:q=0,0", maps.getData().toString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());

        clickRow(list, 0);
        Intent picked = shadowOf(clients).getResultIntent();
        // The picker returns result code 1 with the picked client. Once delivered, the header
        // takes price type 2, discount 2 and the Wholesale label.
        assertEquals(1, shadowOf(clients).getResultCode());
        shadowOf(sale).receiveResult(request.intent, 1, picked);
        idle();
        InvoiceFragment header = header(sale);
        assertEquals(2, header.priceType);
        assertEquals(2f, header.discount, 0.001f);
        assertEquals("Wholesale", text(sale, R.id.invoice_pricetype_textView));
        assertEquals("Corner Shop Ltd", text(sale, R.id.invoice_client_textView));
    }

    @Test
    public void clientListLoadsTheNextPageWhenScrolledToTheEnd() {
        main = startMainWithData();
        for (int i = 0; i < 200; i++) {
            Client extra = new Client();
            extra.setCode("X" + i);
            extra.setName("Extra client " + i);
            extra.save();
        }
        InvoiceActivity sale = newDocument(openModule(R.id.nav_sale));
        sale.findViewById(R.id.invoice_client_textView).performClick();
        ClientActivity clients = openStarted(sale, ClientActivity.class);
        ListView list = clientList(clients);
        // Only 200 of the rows load at first.
        assertEquals(200, list.getCount());
        list.setSelection(199);
        idle();
        // Robolectric does not scroll, so the list's private scroll listener is fetched and told
        // that scrolling stopped at the last row. This loads the rest, up to 203.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(rowCount(list, 203));
    }

    @Test
    public void newClientDetailsTravelWithTheOrder() {
        main = startMainWithData();
        InvoiceActivity order = newDocument(openModule(R.id.nav_order));
        order.findViewById(R.id.invoice_client_textView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
        ClientActivity clients = open(request.intent, ClientActivity.class);
        ListView list = clientList(clients);
        // The New client row opens the form for result instead of returning a client.
        clickRow(list, rowOf(list, "New client"));
        ShadowActivity.IntentForResult form = shadowOf(clients).getNextStartedActivityForResult();
        NewClientActivity newClient = open(form.intent, NewClientActivity.class);
        type(newClient, R.id.new_client_voen_editText, "1700000001");
        type(newClient, R.id.new_client_voen_name_editText, "Blue Sky LLC");
        type(newClient, R.id.new_client_name_editText, "Blue Sky");
        type(newClient, R.id.new_client_phone_editText, "+994500000000");
        type(newClient, R.id.new_client_object_name_editText, "Blue Sky shop");
        type(newClient, R.id.new_client_area_editText, "45.5");
        type(newClient, R.id.new_client_cash_count_editText, "2");
        type(newClient, R.id.new_client_employee_count_editText, "6");
        type(newClient, R.id.new_client_address_editText, "1 Sea St");
        check(newClient, R.id.new_client_disctrict_editText, 1);
        check(newClient, R.id.new_client_object_type_multiSpinner, 0);
        check(newClient, R.id.new_client_cooler_type_multiSpinner, 2);
        ((CheckBox) newClient.findViewById(R.id.new_client_self_service_editText)).setChecked(true);
        // The first save, with no note, shows cannot_empty and keeps the form open. After the note
        // is typed, the same save finishes it.
        newClient.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(newClient.getString(R.string.cannot_empty), lastMessage());
        assertFalse(newClient.isFinishing());
        type(newClient, R.id.new_client_note_editText, "Opens at 9");
        newClient.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(newClient.isFinishing());

        // The form's result goes to the picker first, then the picker's result goes to the order.
        deliver(clients, form.intent, newClient);
        deliver(order, request.intent, clients);
        scan(order, "P001", 1);
        save(order);
        Invoice invoice = Invoice.listAll(Invoice.class).get(0);
        // Type code 6 marks the saved order. The name field, not the tax-name field, becomes its
        // client name.
        assertEquals(6, invoice.getTrCode());
        assertEquals("Blue Sky", invoice.getClientName());
        assertEquals("45.5", invoice.getArea());
        assertEquals("2", invoice.getCashCount());
        assertEquals("6", invoice.getEmployeeCount());
        // Opened again and saved, the order keeps the new client's note.
        backToList(order);
        swipeItem((ListView) main.findViewById(R.id.order_listView), 0, 1);
        save(openStarted(main, InvoiceActivity.class));
        assertEquals("Opens at 9", Invoice.listAll(Invoice.class).get(0).getNote());

        tapDrawerItem(main, R.id.nav_send);
        final String guid = invoice.getGuid();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.store().document(guid) != null;
            }
        });
        JsonObject sent = server.store().document(guid);
        // The ticked items arrive as names. District item 1 becomes Yasamal, object type item 0
        // becomes Shop and cooler type item 2 becomes Large, while the self-service box arrives as
        // true.
        assertEquals("Yasamal", sent.get("nd").getAsString());
        assertEquals("45.5", sent.get("na").getAsString());
        assertEquals("2", sent.get("ncc").getAsString());
        assertEquals("6", sent.get("nec").getAsString());
        assertEquals("Shop", sent.get("not").getAsString());
        assertEquals("Large", sent.get("nct").getAsString());
        assertTrue(sent.get("nss").getAsBoolean());
    }

    private static void type(NewClientActivity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Opens a multi-choice field and ticks one item. */
    private static void check(NewClientActivity activity, int id, int item) {
        activity.findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        // The dialog is closed by hand and the looper run, so the next field starts with no dialog
        // open and no work pending.
        dialog.dismiss();
        idle();
    }
}
