/*
 * Robolectric tests that build new documents with DocumentTestBase helpers such as newDocument,
 * pickClient, pickInCombo, scan and save, then read the stored Invoice, InvoiceLine, Cash and
 * product rows to see what saving wrote. Where a test changes serverSettings() or the server
 * store, it does so before startMainWithData(). Tests of refusals check the shown message or field
 * error and that no invoice was stored. Stock figures follow from the seeded data: P001 holds 120
 * in the first warehouse, P004 holds 60, P003 holds 500 and P002 holds 80 there and 12 in the van.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.R;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 create a sale, order or arrival, J20 warehouse move. */
public class NewDocumentTest extends DocumentTestBase {

    @Test
    public void saleWithLinesIsStoredAndTakesStock() {
        main = startMainWithData();
        InvoiceActivity sale = newDocument(openModule(R.id.nav_sale));
        pickClient(sale, "C001");
        pickInCombo(sale.findViewById(R.id.invoice_payment_type_textView), "Credit");
        ((EditText) sale.findViewById(R.id.invoice_description_editView)).setText("Left at the back door");
        scan(sale, "P001", 3);
        scan(sale, "P004", 2);
        save(sale);
        List<Invoice> invoices = Invoice.listAll(Invoice.class);
        assertEquals(1, invoices.size());
        Invoice invoice = invoices.get(0);
        // Trade code 8 marks a sale. The warehouse and the first comment keep their defaults, W1
        // and "Regular", because only the payment type (stored as comment 2) and the description
        // were set.
        assertEquals(8, invoice.getTrCode());
        assertEquals("W1", invoice.getWareHouseCode());
        assertEquals("Regular", invoice.getComment1());
        assertEquals("Credit", invoice.getComment2());
        assertEquals("Left at the back door", invoice.getDescription());
        assertEquals(2, InvoiceLine.count(InvoiceLine.class, "STFICHEREF=?", new String[]{String.valueOf(invoice.getId())}));
        // 3 x 2.5 + 2 x 1.8, the client pays no VAT
        assertEquals(11.1f, invoice.getNetTotal(), 0.001f);
        // Stock in the first warehouse drops by the scanned amounts: P001 goes from 120 to 117
        // (minus 3) and P004 from 60 to 58 (minus 2). The product's cart amount is back to 0 after
        // saving.
        assertEquals(117, product("P001").getRestInventory0(), 0.001f);
        assertEquals(58, product("P004").getRestInventory0(), 0.001f);
        assertEquals(0, product("P001").getCurrentAmount(), 0.001f);
        // No cash row is made, because no auto-cash comment is configured in this test.
        assertEquals(0, Cash.count(Cash.class));
        assertTrue(sale.isFinishing());
    }

    @Test
    public void arrivalFromSecondWarehouseAddsStockThere() {
        main = startMainWithData();
        InvoiceActivity arrival = newDocument(openModule(R.id.nav_arrival));
        // The arrival module sets the static sign to "+", so lines add stock instead of taking it.
        assertEquals("+", InvoiceActivity.operationSign);
        pickClient(arrival, "C002");
        pickInCombo(arrival.findViewById(R.id.invoice_wareHouse_textView), "Van 1");
        scan(arrival, "P002", 4);
        // The van holds 12: an arrival's amount may pass the stock.
        swipeItem((ListView) arrival.findViewById(R.id.invoice_line_swipeListView), 0, 0);
        // Swipe action 0 on the first line opened the calculator. "15" at unit index 0 replaces
        // the scanned 4, as the 27 below (12 + 15) shows.
        calculate("15", 0);
        save(arrival);
        Invoice invoice = Invoice.listAll(Invoice.class).get(0);
        assertEquals(3, invoice.getTrCode());
        assertEquals("W2", invoice.getWareHouseCode());
        // Only the second warehouse's column changes; the first warehouse's 80 for P002 stays as
        // it was.
        assertEquals(27, product("P002").getRestInventory1(), 0.001f);
        assertEquals(80, product("P002").getRestInventory0(), 0.001f);
    }

    @Test
    public void autoCashCommentMakesCashAndLocksTheSale() {
        // The "acc" setting names the comment that triggers automatic cash. Picking that same
        // comment as comment 1 below is what makes the cash row.
        serverSettings().addProperty("acc", "Urgent");
        main = startMainWithData();
        InvoiceActivity sale = newDocument(openModule(R.id.nav_sale));
        pickClient(sale, "C001");
        pickInCombo(sale.findViewById(R.id.invoice_comment1_textView), "Urgent");
        scan(sale, "P003", 10);
        save(sale);
        Invoice invoice = Invoice.listAll(Invoice.class).get(0);
        List<Cash> cashes = Cash.listAll(Cash.class);
        // Exactly one cash row of 6 is stored. It is linked to the invoice by the invoice id, and
        // the invoice becomes read-only.
        assertEquals(1, cashes.size());
        assertEquals(6f, cashes.get(0).getAmount(), 0.001f);
        assertEquals(invoice.getId().longValue(), cashes.get(0).getInvoiceId());
        assertEquals(Constants.Statuses.Readonly, invoice.getStatus());
    }

    @Test
    public void giftCampaignPickLeavesOneCheckedInItsGroup() {
        // Both gift entries carry index 0, so they form a single group in which only one entry may
        // stay checked.
        serverSettings().add("msd", JsonParser.parseString("[{\"index\":0,\"data\":\"A\"},{\"index\":0,\"data\":\"B\"}]"));
        main = startMainWithData();
        InvoiceActivity sale = newDocument(R.id.nav_sale, "C001");
        sale.findViewById(R.id.invoice_selectGift_textView).performClick();
        idle();
        ListView gifts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicking the second entry unchecks the first.
        shadowOf(gifts).performItemClick(1);
        assertFalse(gifts.isItemChecked(0));
        assertTrue(gifts.isItemChecked(1));

        // "Clear all", then the list opened again and confirmed with nothing ticked: no gift is shown.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        sale.findViewById(R.id.invoice_selectGift_textView).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", text(sale, R.id.invoice_selectGift_textView));
    }

    @Test
    public void headerDiscountReplacesTheClientDiscountOnSave() {
        main = startMainWithData();
        InvoiceActivity sale = newDocument(openModule(R.id.nav_sale));
        pickClient(sale, "C002");
        sale.findViewById(R.id.invoice_discount_textView).performClick();
        // Item 2 of the discount list is the 5 % that the totals below rely on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        scan(sale, "P003", 10);
        save(sale);
        // 10 x 0.5 (wholesale) less 5 % instead of the client's 2 %
        assertEquals(4.75f, Invoice.listAll(Invoice.class).get(0).getNetTotal(), 0.001f);
        // The stored line carries the header's 5 % as its own discount, not the client's 2 %.
        assertEquals(5f, InvoiceLine.listAll(InvoiceLine.class).get(0).getDiscount(), 0.001f);
    }

    @Test
    public void sumLimitCampaignAndRiskLimitRefuseTheSale() {
        serverSettings().addProperty("saleMinusControl", true);
        // Sets C001's "r" property to 100, the limit that the second save is measured against.
        server.store().clientByCode("C001").addProperty("r", 100);
        main = startMainWithData();
        InvoiceActivity sale = newDocument(openModule(R.id.nav_sale));
        pickClient(sale, "C001");
        // 2001 × 2.5 = 5002.5, which is above the 5000 ceiling, so the first save is refused with
        // the range message.
        scan(sale, "P001", 2001);
        save(sale);
        assertEquals("A document must total between 0 and 5000", lastMessage());
        confirm();
        ListView lines = (ListView) lines(sale).getView().findViewById(R.id.invoice_line_swipeListView);
        // A long click on the only line, followed by confirm(), deletes that line before the
        // smaller scan.
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 0, 0);
        confirm();
        scan(sale, "P001", 4);
        save(sale);
        // opening balance 120.5 + 10 against a limit of 100
        assertEquals(main.getString(R.string.overload_risk_limit) + " 30.5", lastMessage());
        // Neither refused save stores an invoice or takes stock.
        assertEquals(0, Invoice.count(Invoice.class));
        assertEquals(120, product("P001").getRestInventory0(), 0.001f);
    }

    @Test
    public void harmlessMistakesGiveTheirMessages() {
        main = startMainWithData();
        InvoiceActivity sale = newDocument(openModule(R.id.nav_sale));
        // Asking for products before a client is chosen sets an error on the client field instead
        // of opening the product list.
        sale.findViewById(R.id.invoice_add_product_button).performClick();
        assertEquals(sale.getString(R.string.select_client),
                ((TextView) sale.findViewById(R.id.invoice_client_textView)).getError().toString());
        pickClient(sale, "C001");
        // Saving with a client but no lines only shows a toast.
        save(sale);
        assertEquals(sale.getString(R.string.not_selected_products), ShadowToast.getTextOfLatestToast());
        // 61 is one more than the 60 units of P004 in stock, so the line is refused and no line is
        // added.
        scan(sale, "P004", 61);
        assertEquals(sale.getString(R.string.not_enough_product), lastMessage());
        assertEquals(0, lines(sale).invoiceLines.size());
        assertEquals(0, Invoice.count(Invoice.class));
    }

    @Test
    public void saleWithGpsAndNoClientIsRefusedWithoutAFix() {
        // Both GPS flags for sales are switched on and the fine-location permission is granted
        // before the main screen loads the settings.
        serverSettings().getAsJsonObject("usingGps").addProperty("onSale", true);
        serverSettings().getAsJsonObject("checkGps").addProperty("onSale", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = startMainWithData();
        InvoiceActivity sale = newDocument(openModule(R.id.nav_sale));
        // fixShown puts coordinates into the location field. Because no client was picked, saving
        // still stores no invoice.
        FieldWorkTestBase.fixShown(sale, R.id.invoice_location_textView, 40.4094, 49.8672);
        save(sale);
        assertEquals(0, Invoice.count(Invoice.class));
    }

    @Test
    public void clientWithoutVisitIsRefusedWhenSalesNeedOne() {
        // With "loinv" on, choosing C001, which has no visit, shows the visit-first message right
        // away.
        serverSettings().addProperty("loinv", true);
        main = startMainWithData();
        InvoiceActivity sale = newDocument(R.id.nav_sale, "C001");
        assertEquals(sale.getString(R.string.firstly_must_be_visit), lastMessage());
        confirm();
        // The refused client is not kept: the products stay shut until a client is chosen.
        sale.findViewById(R.id.invoice_add_product_button).performClick();
        assertEquals(sale.getString(R.string.select_client),
                ((TextView) sale.findViewById(R.id.invoice_client_textView)).getError().toString());
        // The product screen is never started, because the client field stayed empty.
        assertNull(shadowOf(sale).getNextStartedActivity());
    }

    @Test
    public void moveTakesStockFromTheOutWarehouse() {
        main = startMainWithData();
        InvoiceActivity move = newDocument(openModule(R.id.nav_move));
        // Both warehouse fields start as W1, so the first save is refused with the same-warehouse
        // toast.
        save(move);
        assertEquals(move.getString(R.string.cannot_same_wareHouse), ShadowToast.getTextOfLatestToast());
        pickInCombo(move.findViewById(R.id.invoice_in_wareHouse_textView), "Van 1");
        scan(move, "P003", 6);
        save(move);
        Invoice invoice = Invoice.listAll(Invoice.class).get(0);
        // Trade code 25 marks the move. Its out warehouse is W1 and its in warehouse is W2, and
        // W1's P003 stock falls by 6, from 500 to 494.
        assertEquals(25, invoice.getTrCode());
        assertEquals("W1", invoice.getWareHouseCode());
        assertEquals("W2", invoice.getInWareHouseCode());
        assertEquals(494, product("P003").getRestInventory0(), 0.001f);
        backToList(move);
        // a move row offers print, edit and remove, but no client info
        ListView rows = (ListView) main.findViewById(R.id.order_listView);
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(0, null, rows);
        // The row's last child holds the three action buttons: print, edit and remove.
        assertEquals(3, ((ViewGroup) row.getChildAt(row.getChildCount() - 1)).getChildCount());
        assertFalse(Invoice.listAll(Invoice.class).get(0).getGuid().isEmpty());
    }
}
