/*
 * Exercises cash collection, the cash list, client info and the client statement against the test
 * server's store. The helpers build on each other: openCashes loads the server's data and shows
 * the cash list, and newCash starts a CashActivity from the list's add action. collect fills in
 * client, cash desk and amount, saves, and delivers the result back so the list reloads; send then
 * picks the send item and polls the store. serverSale is called before the data is loaded and
 * posts a sale with type code 8 for a client. The PdfEngine shadow replaces PdfDocument's native
 * methods in the one test that prints.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualezo.msoft.mplussf.Activities.CashActivity;
import com.qualezo.msoft.mplussf.Activities.ClientActivity;
import com.qualezo.msoft.mplussf.Activities.ClientExtraActivity;
import com.qualezo.msoft.mplussf.Activities.ClientExtraLineActivity;
import com.qualezo.msoft.mplussf.Activities.ClientInfoActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Fragments.CashesFragment;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Client.ClientExtra;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.DbConfiguration;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.R;

import android.graphics.pdf.PdfDocument;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClientCashTest extends FieldWorkTestBase {

    /** A sale the back office holds for the client (it comes to the app with the import). */
    private void serverSale(String guid, String client) {
        // The current time in the pattern the "d" field uses, so the sale is dated today.
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // The four entries under "ln" become the four rows of the statement's line view, and "t"
        // is the 30 that the statement row reports as its total.
        JsonArray sale = JsonParser.parseString("[{\"g\":\"" + guid + "\",\"cc\":\"" + client + "\",\"w\":\"W1\",\"t\":30,\"d\":\"" + today
                + "\",\"ln\":[{\"pc\":\"P001\",\"a\":4,\"p\":2.5},{\"pc\":\"P004\",\"a\":10,\"p\":2},{\"pc\":\"P002\",\"a\":1,\"p\":0},"
                + "{\"pc\":\"P003\",\"a\":1,\"p\":0}]}]").getAsJsonArray();
        // Type code 8 is what the tests later query as TRCODE=8 to find or count this sale on the
        // device.
        server.store().postInvoices(AGENT, 8, sale);
    }

    /** Starts with the server's data and opens the cash list from the drawer. */
    private MainActivity openCashes() {
        MainActivity main = startMainWithData();
        selectInDrawer(main, R.id.nav_cash);
        return main;
    }

    private CashActivity newCash(MainActivity main) {
        fragment(main, CashesFragment.class).onOptionsItemSelected(menu(R.id.action_cash_add));
        return openStarted(main, CashActivity.class);
    }

    /** J30 as a user does it in short: client, amount, save; the list reloads. */
    private void collect(MainActivity main, String client, String amount, int card) {
        CashActivity cash = newCash(main);
        // Captured right after the start so that deliver can return the form's result against this
        // request.
        Intent intent = started;
        pickClient(cash, R.id.client_textView, client);
        cash.findViewById(R.id.cash_textView).performClick();
        // The dialog index picks the cash desk: 1 gives K02, the desk that the list filter later
        // selects.
        pickInDialog(card);
        ((EditText) cash.findViewById(R.id.amount_editText)).setText(amount);
        cash.onOptionsItemSelected(menu(R.id.action_save));
        // An accepted save finishes the form; deliver then hands its result to the main activity
        // so that the list reloads.
        assertTrue(cash.isFinishing());
        deliver(main, intent, cash);
    }

    private void send(MainActivity main, final String cashGuid) {
        selectInDrawer(main, R.id.nav_send);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for both the stored cash and the closed latest dialog keeps later steps
                // from running while the send's dialog is still up.
                return server.store().cash(cashGuid) != null && !ShadowAlertDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void cashIsCollectedWithGpsSavedAndSent() {
        // GPS is both used and checked for cash, so a save needs a fix close enough to the client.
        serverSettings().getAsJsonObject("usingGps").addProperty("onCash", true);
        serverSettings().getAsJsonObject("checkGps").addProperty("onCash", true);
        MainActivity main = openCashes();
        CashActivity cash = newCash(main);
        // K01 is preselected. After the client pick the comment reads Debt payment, and the
        // index-1 picks for desk and payment reach the server as K02 and Credit.
        assertEquals("K01", text(cash, R.id.cash_textView));
        pickClient(cash, R.id.client_textView, "C001");
        assertEquals("Debt payment", text(cash, R.id.comment_textView));
        cash.findViewById(R.id.cash_textView).performClick();
        pickInDialog(1);
        cash.findViewById(R.id.payment_textView).performClick();
        pickInDialog(1);
        ((EditText) cash.findViewById(R.id.amount_editText)).setText("20");
        ((EditText) cash.findViewById(R.id.description_editText)).setText("March invoices");
        cash.findViewById(R.id.cash_location_imageView).performClick();
        // The client stands at 40.4093,49.8671: 133 m north is too far, 93 m east is near enough.
        fixShown(cash, R.id.cash_location_textView, 40.4105, 49.8671);
        cash.onOptionsItemSelected(menu(R.id.action_save));
        // The distance warning, then "location not found" over it.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The second-to-last dialog is taken because the location message is shown last, on top of
        // the distance warning.
        assertEquals(string(R.string.distance_not_equal), shadowOf((AlertDialog) shown.get(shown.size() - 2)).getMessage().toString());
        assertFalse(cash.isFinishing());
        cash.findViewById(R.id.cash_location_imageView).performClick();
        // The new fix replaces the first one, and with it the save finishes the form.
        fixShown(cash, R.id.cash_location_textView, 40.4093, 49.8682);
        cash.onOptionsItemSelected(menu(R.id.action_save));
        assertTrue(cash.isFinishing());

        Cash saved = Cash.first(Cash.class);
        // The saved cash stays New until it is sent. After the send, the store holds it with desk,
        // comment, payment and description as entered.
        assertEquals(Constants.Statuses.New, saved.getStatus());
        send(main, saved.getGuid());
        JsonObject sent = server.store().cash(saved.getGuid());
        assertEquals("K02", sent.get("CashCode").getAsString());
        assertEquals("Debt payment", sent.get("Comment").getAsString());
        assertEquals("Credit", sent.get("Payment").getAsString());
        assertEquals("March invoices", sent.get("Description").getAsString());
        assertEquals(100.5, server.store().balance("C001"), 0.001);
    }

    @Test
    public void cashMistakesGiveTheirMessagesAndPickerBackKeepsTheClient() {
        // Only usingGps is set here and no fix is ever taken, so a save that gets past the fields
        // ends at not_found_location.
        serverSettings().getAsJsonObject("usingGps").addProperty("onCash", true);
        MainActivity main = openCashes();
        CashActivity cash = newCash(main);
        // The amount is checked before the client, so an empty amount is flagged first and the
        // missing client only on the next save.
        cash.onOptionsItemSelected(menu(R.id.action_save));
        assertEquals(string(R.string.cannot_empty), ((TextView) cash.findViewById(R.id.amount_editText)).getError().toString());
        ((EditText) cash.findViewById(R.id.amount_editText)).setText("20");
        cash.onOptionsItemSelected(menu(R.id.action_save));
        assertEquals(string(R.string.select_client), ((TextView) cash.findViewById(R.id.client_textView)).getError().toString());

        pickClient(cash, R.id.client_textView, "C001");
        // Backing out of a second client pick keeps C001, so the client error is gone on the next
        // save.
        backFromClientPicker(cash, R.id.client_textView);
        cash.onOptionsItemSelected(menu(R.id.action_save));
        assertEquals(null, ((TextView) cash.findViewById(R.id.client_textView)).getError());
        assertEquals(string(R.string.not_found_location), lastMessage());
        // A zero amount stops at its own field, before the location is asked for.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) cash.findViewById(R.id.amount_editText)).setText("0");
        cash.onOptionsItemSelected(menu(R.id.action_save));
        assertEquals(string(R.string.cannot_zero_amount), ((TextView) cash.findViewById(R.id.amount_editText)).getError().toString());
        // The latest dialog is still the same one, which shows that no location prompt appeared.
        // None of these attempts saved a cash.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, Cash.count(Cash.class));
    }

    @Test
    public void cashListCountsFiltersEditsAndRemovesWithTheLinkedSale() {
        serverSale("sale-1", "C001");
        MainActivity main = openCashes();
        collect(main, "C001", "20", 0);
        collect(main, "C002", "15", 1);
        Invoice sale = Invoice.find(Invoice.class, "TRCODE=8").get(0);
        // A third cash is created from the imported sale outside the list's own flow, so the list
        // is told to reload through onActivityResult.
        assertTrue(InvoiceManager.createInvoiceCash(main, sale).isSucceed());
        CashesFragment list = fragment(main, CashesFragment.class);
        list.onActivityResult(2, 0, null);
        SwipeMenuListView cashes = (SwipeMenuListView) list.getView().findViewById(R.id.cashListView);
        assertEquals(3, cashes.getAdapter().getCount());

        // Swipe menu index 2 removes. Removing the third row, the cash tied to the sale, also
        // deletes the sale, and the totals fall to 2 rows and 35.0, the 20 plus 15 collected by
        // hand.
        swipeItem(cashes, 2, 2);
        confirm();
        assertEquals(0, Invoice.count(Invoice.class, "TRCODE=8", null));
        assertEquals(string(R.string.total_count) + " : 2", text(main, R.id.cash_count_textView));
        assertEquals(string(R.string.total_sum) + " : 35.0 AZN", text(main, R.id.cash_amount_sum_textView));

        list.onOptionsItemSelected(menu(R.id.action_cash_filter));
        // Filter item 1 is desk K02, which only the C002 cash uses, so one row remains.
        assertEquals("K02", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, cashes.getAdapter().getCount());

        // Menu index 1 edits. The save updates the same record, now Edited at 18, while the count
        // stays at 2.
        swipeItem(cashes, 0, 1);
        CashActivity edit = openStarted(main, CashActivity.class);
        assertEquals("15.0", text(edit, R.id.amount_editText));
        ((EditText) edit.findViewById(R.id.amount_editText)).setText("18");
        edit.onOptionsItemSelected(menu(R.id.action_save));
        deliver(main, started, edit);
        Cash edited = (Cash) cashes.getAdapter().getItem(0);
        assertEquals(18f, edited.getAmount(), 0.001);
        assertEquals(Constants.Statuses.Edited, edited.getStatus());
        assertEquals(2, Cash.count(Cash.class));

        // Menu index 3 opens client info for the row's client, whose id is passed in the clientId
        // extra.
        swipeItem(cashes, 0, 3);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(ClientInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(Client.find(Client.class, "CODE=?", "C002").get(0).getId().longValue(), info.getLongExtra("clientId", -1));
    }

    @Test
    public void refreshDeclinedAfterSaveLeavesTheSendCount() {
        // With a send limit set, saving shows a dialog. Declining it with the negative button
        // still closes the form and leaves the sent count at 0.
        serverSettings().addProperty("sendLimit", 5);
        MainActivity main = openCashes();
        CashActivity cash = newCash(main);
        pickClient(cash, R.id.client_textView, "C001");
        ((EditText) cash.findViewById(R.id.amount_editText)).setText("20");
        cash.onOptionsItemSelected(menu(R.id.action_save));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(cash.isFinishing());
        assertEquals(0, DbConfiguration.first(DbConfiguration.class).getCountSent());
    }

    @Test
    public void sentCashIsReadOnly() {
        MainActivity main = openCashes();
        collect(main, "C001", "20", 0);
        send(main, Cash.first(Cash.class).getGuid());
        selectInDrawer(main, R.id.nav_cash);
        SwipeMenuListView cashes = (SwipeMenuListView) fragment(main, CashesFragment.class).getView().findViewById(R.id.cashListView);
        // Once sent, remove is refused. Edit shows the only_show notice and, once that is
        // confirmed, opens the form, but saving it is refused and the single cash remains.
        swipeItem(cashes, 0, 2);
        assertEquals(string(R.string.cannot_remove_invoice), lastMessage());
        swipeItem(cashes, 0, 1);
        assertEquals(string(R.string.only_show), lastMessage());
        confirm();
        CashActivity edit = openStarted(main, CashActivity.class);
        edit.onOptionsItemSelected(menu(R.id.action_save));
        assertEquals(string(R.string.cannot_update_invoice), lastMessage());
        assertEquals(1, Cash.count(Cash.class));
    }

    @Test
    public void clientInfoShowsDebtAndSendsTheCoordinates() {
        MainActivity main = openCashes();
        collect(main, "C001", "20", 0);
        swipeItem((SwipeMenuListView) main.findViewById(R.id.cashListView), 0, 3);
        final ClientInfoActivity info = openStarted(main, ClientInfoActivity.class);
        // The info screen shows C001's stored details, with the discount as a percentage and the
        // debt, location and risk limit as plain numbers.
        assertEquals("Green Market", text(info, R.id.client_info_name_textView));
        assertEquals("C001", text(info, R.id.client_info_code_textView));
        assertEquals("0.0 %", text(info, R.id.client_info_discount_textView));
        assertEquals("100.5", text(info, R.id.client_info_debt_textView));
        assertEquals("+994501110001", text(info, R.id.client_info_phoneNumber_textView));
        assertEquals("12 Nizami St, Baku", text(info, R.id.client_info_address_textView));
        assertEquals("40.4093,49.8671", text(info, R.id.client_info_location_textVieü));
        assertEquals("1500.0", text(info, R.id.client_info_risk_limit_textView));

        info.findViewById(R.id.client_info_getCoordinateBtn).performClick();
        fixShown(info, R.id.client_info_coordinateEditText, 40.4101, 49.8702);
        // The fix is written with six decimals, and both the coordinate send and the map intent
        // use this text.
        assertEquals("40.410100,49.870200", text(info, R.id.client_info_coordinateEditText));
        info.findViewById(R.id.client_info_sendCoordinateBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return string(R.string.success_send).equals(lastMessage());
            }
        });
        assertEquals("40.410100,49.870200", server.store().clientByCode("C001").get("lc").getAsString());
        info.findViewById(R.id.client_info_showMapBtn).performClick();
        Intent map = shadowOf(info).getNextStartedActivity();
        assertEquals("google.navigation:q=40.410100,49.870200", map.getData().toString());
        assertEquals("com.google.android.apps.maps", map.getPackage());

        // The client is gone from the device: no statement to open and no code to send coordinates for.
        Client.deleteAll(Client.class, "CODE=?", "C001");
        swipeItem((SwipeMenuListView) main.findViewById(R.id.cashListView), 0, 3);
        ClientInfoActivity gone = openStarted(main, ClientInfoActivity.class);
        assertFalse(gone.findViewById(R.id.client_info_extraBtn).isEnabled());
        assertFalse(gone.findViewById(R.id.client_info_sendCoordinateBtn).isEnabled());
    }

    @Test
    public void coordinatesNeedPermissionAndAFix() {
        // With "iagcl" false, sending still runs and the store keeps C001's original coordinates,
        // but taking a fix is refused with not_permission.
        serverSettings().addProperty("iagcl", false);
        MainActivity main = openCashes();
        CashActivity cash = newCash(main);
        cash.findViewById(R.id.client_textView).performClick();
        ClientActivity picker = openStarted(cash, ClientActivity.class);
        // In the picker, swipe menu index 0 opens client info directly.
        swipeItem(clientList(picker), 0, 0);
        final ClientInfoActivity info = openStarted(picker, ClientInfoActivity.class);
        info.findViewById(R.id.client_info_sendCoordinateBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowAlertDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("40.4093,49.8671", server.store().clientByCode("C001").get("lc").getAsString());
        info.findViewById(R.id.client_info_getCoordinateBtn).performClick();
        assertEquals(string(R.string.not_permission), lastMessage());
    }

    /** Robolectric has no PDF engine: the document's native side is stood in for, counts its pages and writes a bare PDF. */
    @Implements(PdfDocument.class)
    public static class PdfEngine {
        /**
         * Count of pages started in the current document. It is static because nativeStartPage is
         * static and the test reads it after printing.
         */
        static int pages;

        @Implementation
        protected long nativeCreateDocument() {
            // Reset for each document so that the count covers only the PDF being printed. The
            // returned 1 is the document handle that the other methods receive.
            pages = 0;
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
            // The page handle returned is the page's number within the document, starting at 1.
            return ++pages;
        }

        @Implementation
        protected void nativeFinishPage(long document) {
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws java.io.IOException {
            // A minimal header and end marker, enough to give the file a non-zero length.
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        }

        @Implementation
        protected void nativeClose(long document) {
        }
    }

    @Test
    @Config(shadows = PdfEngine.class)
    public void clientStatementWithRunningBalanceLinesAndPdf() throws Exception {
        serverSale("sale-1", "C001");
        MainActivity main = startMainWithData();
        selectInDrawer(main, R.id.nav_sale);
        swipeItem((SwipeMenuListView) main.findViewById(R.id.order_listView), 0, 3);
        ClientInfoActivity info = openStarted(main, ClientInfoActivity.class);
        // With the imported sale, C001's debt reads 150.5.
        assertEquals("150.5", text(info, R.id.client_info_debt_textView));
        info.findViewById(R.id.client_info_extraBtn).performClick();
        final ClientExtraActivity statement = openStarted(info, ClientExtraActivity.class);
        statement.findViewById(R.id.clientExtra_execute).performClick();
        final ListView rows = (ListView) statement.findViewById(R.id.clientExtra_listView);
        // The statement fills its list later, so the adapter is polled until it is set.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null;
            }
        });
        assertEquals(1, rows.getAdapter().getCount());
        ClientExtra row = (ClientExtra) rows.getAdapter().getItem(0);
        assertEquals(30f, row.getTotal(), 0.001);
        assertEquals(150.5f, row.getClientDebt(), 0.001);

        // A row click asks for confirmation before the line view starts, so the started Intent is
        // polled for after confirming.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        confirm();
        final Intent[] linesIntent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (linesIntent[0] = shadowOf(statement).getNextStartedActivity()) != null;
            }
        });
        ClientExtraLineActivity lines = Robolectric.buildActivity(ClientExtraLineActivity.class, linesIntent[0]).setup().get();
        assertEquals(4, ((ListView) lines.findViewById(R.id.extraLinesListView)).getAdapter().getCount());
        // Saving in the line view prints the four lines to a PDF through the shadow.
        lines.onOptionsItemSelected(menu(R.id.action_save));
        // Three 125-high line blocks fit under the header of the 650-high page; the fourth starts a page.
        assertEquals(2, PdfEngine.pages);
        // The file name joins the row's type and number. The latest toast text serves as the
        // assertion's message if the file is empty.
        File pdf = new File(Environment.getExternalStorageDirectory(), "MPlus/pdf/" + row.getType() + row.getNumber() + ".pdf");
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), pdf.length() > 0);
        Intent viewer = shadowOf(lines).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer receives a content URI from the app's file provider with the external_files
        // path, not a plain file path.
        assertEquals("content://com.qualezo.msoft.mplussf.com.qualezo.msoft.mplussf.provider/external_files/MPlus/pdf/"
                + pdf.getName(), viewer.getData().toString());
    }
}
