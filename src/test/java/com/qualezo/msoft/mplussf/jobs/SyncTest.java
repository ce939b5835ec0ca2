/*
 * Robolectric tests that run the app's sync jobs (receive, refresh, send, print formats and
 * catalogue images) against the in-process server store that AppTestBase provides, then check the
 * local Sugar tables, the preferences, the drawer menu and the server store. Each test starts
 * MainActivity, either empty (startMain) or already loaded with the server's data
 * (startMainWithData). It triggers a job from a toolbar icon or a drawer item and blocks until the
 * job's progress dialog closes. Only after that does it assert. saveDoc and saveAnswer write local
 * rows the way the app's screens would, so a sync has something to send. doc builds a document in
 * the short-key JSON form the store keeps for posted invoices.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.AppTestBase;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.FileManager;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Managers.SugarManager;
import com.qualezo.msoft.mplussf.Models.Campaign;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Client.ClientDebt;
import com.qualezo.msoft.mplussf.Models.Client.DeliveryAddress;
import com.qualezo.msoft.mplussf.Models.Comment;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.Models.PriceType;
import com.qualezo.msoft.mplussf.Models.PrintFormat;
import com.qualezo.msoft.mplussf.Models.Product.Package;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.Product.ProductBarcode;
import com.qualezo.msoft.mplussf.Models.Product.ProductCategory;
import com.qualezo.msoft.mplussf.Models.Product.ProductGroup;
import com.qualezo.msoft.mplussf.Models.Question.QuestionAnswer;
import com.qualezo.msoft.mplussf.Models.Question.QuestionVariant;
import com.qualezo.msoft.mplussf.Models.Question.Questions;
import com.qualezo.msoft.mplussf.Models.RefPayment;
import com.qualezo.msoft.mplussf.Models.SaleCase;
import com.qualezo.msoft.mplussf.Models.WareHouse.MoveWareHouse;
import com.qualezo.msoft.mplussf.Models.WareHouse.WareHouses;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.ClientRepository;
import com.qualezo.msoft.mplussf.Repositories.PrintRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J6 refresh, J7 receive, J8 send, J9 print formats, J10 catalogue images, against the server replacement. */
public class SyncTest extends AppTestBase {

    @Test
    public void receiveFromMenuIconFillsEveryTableAndTheMenu() {
        // What the back office holds for the agent before the device asks: a sale, a counting and a cash.
        JsonArray docs = new JsonArray();
        // A sale of 2 x 2.5 to C001 from W1. The store files it under code 8, so after the receive
        // it must appear locally as exactly one TRCODE=8 row with an empty GUID.
        docs.add(doc("g-sale", "C001", "W1", "P001", 2, 2.5));
        server.store().postInvoices(AGENT, 8, docs);
        docs = new JsonArray();
        // A counting has no client and a zero price. It is filed under code 11, the code that the
        // TRCODE=11 check further down expects.
        docs.add(doc("g-count", "", "W2", "P003", 7, 0));
        server.store().postInvoices(AGENT, 11, docs);
        // The cash is given in the field names the store keeps for cashes. Its Sum of 10 must
        // arrive locally as an amount of 10 with status FromSystem.
        JsonArray cashes = JsonParser.parseString("[{\"Guid\":\"g-cash\",\"ClientCode\":\"C002\",\"CashCode\":\"K01\","
                + "\"Sum\":10,\"Comment\":\"paid\",\"Description\":\"\",\"Date\":\"2030-01-01 10:00:00\"}]").getAsJsonArray();
        server.store().postCashes(AGENT, cashes);
        // A weight written with a decimal comma; a main group whose sub-group has the name of the one before it.
        server.store().productByCode("P004").addProperty("w", "0,21");
        // These two properties move CH.150 under a sub-group "Water" whose main group is
        // "Drinks2". The group lookups below check that parent link.
        server.store().productByCode("CH.150").addProperty("mg", "Drinks2");
        server.store().productByCode("CH.150").addProperty("sg", "Water");

        // The device starts without data. Configuration is not ready and the menu is not filled
        // until the receive completes.
        MainActivity activity = startMain();
        activity.findViewById(R.id.menu_recieve_imageView).performClick();
        // waitDialogGone watches whichever dialog is latest when it is called. It must therefore
        // follow the click at once, after the job has opened its progress dialog.
        waitDialogGone();

        // A successful receive marks the configuration ready and sets the agent's name shown in
        // the header.
        assertTrue(Configuration.Factory(activity).getIsReady());
        assertEquals("Agent One", activity.userNameTextView.getText().toString());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_sale).isVisible() && menu.findItem(R.id.nav_counting).isVisible());
        assertTrue(menu.findItem(R.id.nav_download_product_images).isVisible());

        // The exact counts below are those of the server's data set. Changing that data means
        // changing these numbers.
        assertEquals(3, Client.count(Client.class));
        assertEquals(6, Product.count(Product.class));
        // The server sent "0,21" with a decimal comma. The stored weight must still be read as
        // 0.21.
        assertEquals(0.21f, product("P004").getWeight(), 0.001);
        // This follows the product's group id to "Water", then that group's parent id to the main
        // group. The parent must be "Drinks2", resolved by its own row and not by a group name
        // seen earlier.
        ProductGroup water = ProductGroup.findById(ProductGroup.class, product("CH.150").getGroupId());
        assertEquals("Drinks2", ProductGroup.findById(ProductGroup.class, water.getParentGroupId()).getName());
        assertTrue(ProductGroup.count(ProductGroup.class) >= 6);
        assertEquals(2, WareHouses.count(WareHouses.class));
        assertEquals(5, MoveWareHouse.count(MoveWareHouse.class));
        assertEquals(3, PriceType.count(PriceType.class));
        assertTrue(RefPayment.count(RefPayment.class) > 0 && Comment.count(Comment.class) > 0);
        assertEquals(1, Campaign.count(Campaign.class));
        assertEquals(1, SaleCase.count(SaleCase.class));
        assertEquals(1, Package.count(Package.class));
        assertTrue(ClientDebt.count(ClientDebt.class) > 0);
        assertEquals(2, DeliveryAddress.count(DeliveryAddress.class));
        assertEquals(8, ProductBarcode.count(ProductBarcode.class));
        assertEquals(3, ProductCategory.count(ProductCategory.class));
        assertEquals(4, Questions.count(Questions.class));
        assertEquals(3, QuestionVariant.count(QuestionVariant.class));
        // The receive must also store each of these string preferences; an empty value fails the
        // check and names the preference.
        for (String pref : new String[]{"cashCards", "reports", "deletingDate", "districts", "refSystem"})
            assertFalse(pref, PreferenceHelper.getStringPreference(activity, pref, "").isEmpty());
        // Stock per warehouse column: W1 is the first warehouse (REST_INVENTORY0), W2 the second.
        Product p001 = product("P001");
        // Column index 0 of getRestInventory is REST_INVENTORY0, the first warehouse W1; index 1
        // is the second warehouse, W2.
        assertEquals(118f, p001.getRestInventory(0, false, false), 0.001);
        assertEquals(30f, p001.getRestInventory(1, false, false), 0.001);

        // The agent's documents and cash come in read-only, each under its own module's code.
        assertEquals(1, Invoice.count(Invoice.class, "TRCODE=8 AND GUID=''", null));
        assertEquals(1, Invoice.count(Invoice.class, "TRCODE=11 AND GUID=''", null));
        // No visits (code 10) were posted to the store, so none may be created by the receive.
        assertEquals(0, Invoice.count(Invoice.class, "TRCODE=10", null));
        Cash cash = Cash.find(Cash.class, "GUID=''").get(0);
        assertEquals(10f, cash.getAmount(), 0.001);
        assertEquals(Constants.Statuses.FromSystem, cash.getStatus());
    }

    /**
     * A local sale is sent by refresh, booked by the server and replaced on the device by the
     * server's copy.
     */
    @Test
    public void refreshedSaleComesBackWithStockAndBalanceChanged() {
        MainActivity activity = startMainWithData();
        Client client = client("C001");
        // This records the client's balance as the repository computes it before the sale. The
        // server is then expected to raise it by exactly the sale's net total.
        float before = new ClientRepository().getClientLocBalance(activity, client.getLocBalance(), client.getId());
        // This saves a sale of 4 x 2.5. saveDoc computes net = round(4 x 2.5 x 1.18 x 100) / 100 =
        // 11.8 and subtracts 4 from REST_INVENTORY0 locally, giving 116.
        String guid = saveDoc(activity, (short) 8, "C001", "W1", "", "P001", 4, 2.5f);
        assertEquals(116f, product("P001").getRestInventory(0, false, false), 0.001);

        tapDrawerItem(activity, R.id.nav_refresh);
        waitDialogGone();

        // The server booked it: stock of W1 down by 4, the client's debt up by 4 x 2.5 + 18% VAT.
        assertNotNull(server.store().document(guid));
        assertEquals(116, server.store().stockOf("P001", "W1"), 0.001);
        // The server's balance rises by the same 11.8 that saveDoc stored as the net total: 10
        // plus 18% VAT.
        assertEquals(before + 11.8, server.store().balance("C001"), 0.01);
        // The device holds the server's copy in place of its own, and the server's stock and balance.
        assertEquals(0, Invoice.count(Invoice.class, "GUID<>''", null));
        Invoice back = Invoice.find(Invoice.class, "TRCODE=8").get(0);
        assertEquals(Constants.Statuses.FromSystem, back.getStatus());
        assertEquals(11.8f, back.getNetTotal(), 0.001);
        // Lines point at their header through STFICHEREF, the invoice's database id. That is why
        // the id of the returned copy is used here.
        List<InvoiceLine> lines = InvoiceLine.find(InvoiceLine.class, "STFICHEREF=?", String.valueOf(back.getId()));
        assertEquals(1, lines.size());
        assertEquals(4f, lines.get(0).getAmount(), 0.001);
        assertEquals(116f, product("P001").getRestInventory(0, false, false), 0.001);
        client = client("C001");
        assertEquals(before + 11.8f, client.getLocBalance(), 0.01);
        // The repository's balance must agree with the stored balance. This shows the refresh did
        // not count the sale a second time.
        assertEquals(before + 11.8f, new ClientRepository().getClientLocBalance(activity, client.getLocBalance(), client.getId()), 0.01);
    }

    @Test
    public void refreshSendsEveryKindToItsRouteAndTakesBackTheServerCopies() {
        MainActivity activity = startMainWithData();
        String order = saveDoc(activity, (short) 6, "C002", "W1", "", "P002", 3, 2.7f);
        String arrival = saveDoc(activity, (short) 3, "C001", "W1", "", "P004", 5, 1.8f);
        // A move (code 25) from W1 into W2. On the server it must take 10 of P003 out of W1 and
        // put 10 into W2.
        String move = saveDoc(activity, (short) 25, "", "W1", "W2", "P003", 10, 0.6f);
        // A visit has no product or lines. saveDoc puts "1" in the payment slot, which the server
        // keeps as "p" and returns as COMMENT2='1'.
        String visit = saveDoc(activity, (short) 10, "C001", "", "", null, 0, 0);
        // A counting (code 43) on W2. saveDoc skips the stock update for countings, so it changes
        // no local stock.
        String counting = saveDoc(activity, (short) 43, "", "W2", "W2", "P005", 6, 0);
        String cash = UUID.randomUUID().toString();
        // A pending cash of 25 for C001 with its own GUID and status New. The refresh must send it
        // and then replace it with the server's copy.
        new Cash(0L, cash, 25f, client("C001").getId(), 0, false, "", "note", "K01", new Date(), "", "",
                Constants.Statuses.New, "C001").save();
        String answer = saveAnswer(activity, 1, "Yes", 1, new byte[0]);
        // A photo answer with five bytes. The store must keep exactly five bytes for it.
        String photo = saveAnswer(activity, 3, "", 0, new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});

        activity.findViewById(R.id.menu_synchronizing_imageView).performClick();
        waitDialogGone();

        assertEquals(6, (int) server.store().document(order).get("trc").getAsInt());
        assertEquals(3, server.store().document(arrival).get("trc").getAsInt());
        assertEquals(25, server.store().document(move).get("trc").getAsInt());
        assertEquals("1", server.store().document(visit).get("p").getAsString());
        assertEquals(43, server.store().document(counting).get("trc").getAsInt());
        assertEquals(25, server.store().cash(cash).get("Sum").getAsInt());
        assertEquals("Yes", server.store().answer(answer).get("a").getAsString());
        assertEquals(5, server.store().photo(photo).length);
        // The move of 10 takes P003 in W1 to 490 and brings W2 to 106. The arrival (code 3) of 5
        // raises P004 in W1 to 65.
        assertEquals(490, server.store().stockOf("P003", "W1"), 0.001);
        assertEquals(106, server.store().stockOf("P003", "W2"), 0.001);
        assertEquals(65, server.store().stockOf("P004", "W1"), 0.001);
        // Every local copy made way for the server's; answers stay, with their GUID cleared.
        assertEquals(0, Invoice.count(Invoice.class, "GUID<>''", null));
        assertEquals(0, Cash.count(Cash.class, "GUID<>''", null));
        // Answers are not replaced by server copies. Both stay on the device with their GUID
        // cleared, marking them as sent.
        assertEquals(2, QuestionAnswer.count(QuestionAnswer.class, "GUID=''", null));
        assertEquals(1, Invoice.count(Invoice.class, "TRCODE=6", null));
        assertEquals(1, Invoice.count(Invoice.class, "TRCODE=3", null));
        assertEquals(1, Invoice.count(Invoice.class, "TRCODE=25", null));
        assertEquals(1, Invoice.count(Invoice.class, "TRCODE=10 AND COMMENT2='1'", null));
        // The counting may come back under any of the three counting codes, so the check accepts
        // 11, 43 or 44.
        assertEquals(1, Invoice.count(Invoice.class, "TRCODE IN (11,43,44)", null));
        assertEquals(1, Cash.count(Cash.class, "AMOUNT=25", null));
    }

    @Test
    public void sendPostsAndMarksReadOnlyAndImportsOnlyWhenMinimizeRefreshAsks() {
        MainActivity activity = startMainWithData();
        String sale = saveDoc(activity, (short) 8, "C001", "W1", "", "P001", 1, 2.5f);
        saveAnswer(activity, 1, "Yes", 1, new byte[0]);
        String photo = saveAnswer(activity, 3, "", 0, new byte[]{1, 2, 3});
        QuestionAnswer photoAnswer = QuestionAnswer.find(QuestionAnswer.class, "GUID=?", photo).get(0);
        // This fixes the photo answer's time of day. The store's "d" field must end in "
        // 15:04:45", so the time is sent with its seconds.
        Calendar answered = Calendar.getInstance();
        answered.set(Calendar.HOUR_OF_DAY, 15);
        answered.set(Calendar.MINUTE, 4);
        answered.set(Calendar.SECOND, 45);
        photoAnswer.setDate(answered.getTime());
        photoAnswer.save();
        activity.findViewById(R.id.menu_send_imageView).performClick();
        waitDialogGone();
        assertNotNull(server.store().document(sale));
        assertTrue(server.store().answer(photo).get("d").getAsString().endsWith(" 15:04:45"));
        // Each sender adds its line to the progress text.
        String sent = string(R.string.sent_questions);
        // The progress message accumulates one line per sender with a running count. Here that is
        // the two answers and then the one sale, in that order.
        assertTrue(DialogHelper.getDialogMessage((ProgressDialog) ShadowDialog.getLatestDialog())
                .contains(sent + " (1)\n" + sent + " (2)\n" + string(R.string.sales_sent) + " (1)"));
        Invoice local = Invoice.find(Invoice.class, "GUID=?", sale).get(0);
        // A plain send keeps the local sale but locks it as Readonly. Nothing is imported, so
        // there are no GUID-less invoices.
        assertEquals(Constants.Statuses.Readonly, local.getStatus());
        assertEquals(0, Invoice.count(Invoice.class, "GUID=''", null));

        // With "mmr" the send also takes a partial import: the server's copy replaces the local one.
        serverSettings().addProperty("mmr", true);
        // A receive is run first so that the device picks up the changed "mmr" setting before
        // sending.
        tapDrawerItem(activity, R.id.nav_recieve);
        waitDialogGone();
        String order = saveDoc(activity, (short) 6, "C002", "W1", "", "P002", 2, 2.7f);
        tapDrawerItem(activity, R.id.nav_send);
        waitDialogGone();
        assertNotNull(server.store().document(order));
        assertEquals(0, Invoice.count(Invoice.class, "GUID<>''", null));
        // After the send with partial import, both the earlier sale and the new order exist only
        // as server copies.
        assertEquals(2, Invoice.count(Invoice.class, "GUID=''", null));
    }

    @Test
    public void syncStopsWithTheMessagesOfItsChecks() {
        MainActivity activity = startMainWithData();
        // No IP address: the drawer refuses at once.
        String ip = MainActivity.setting.getIpAddress();
        // With no IP address the drawer rejects the tap before any job starts. No dialog opens, so
        // there is nothing to wait for.
        MainActivity.setting.setIpAddress("");
        tapDrawerItem(activity, R.id.nav_refresh);
        assertEquals(activity.getString(R.string.not_ipaddress), lastMessage());
        MainActivity.setting.setIpAddress(ip);
        // An empty agent code reaches the import, which refuses it.
        String agent = MainActivity.setting.getAgentCode();
        // An empty agent code passes the drawer check. The receive job starts and then refuses, so
        // its dialog must be waited out.
        MainActivity.setting.setAgentCode("");
        tapDrawerItem(activity, R.id.nav_recieve);
        waitDialogGone();
        assertEquals(activity.getString(R.string.agent_code_cannot_be_empty), lastMessage());
        MainActivity.setting.setAgentCode(agent);
        // The server says the agent has left the system: nothing is sent.
        server.store().agent(AGENT).addProperty("exit", true);
        String order = saveDoc(activity, (short) 6, "C001", "W1", "", "P001", 1, 2.5f);
        tapDrawerItem(activity, R.id.nav_send);
        waitDialogGone();
        assertEquals(activity.getString(R.string.you_exit_system), lastMessage());
        assertNull(server.store().document(order));
        // The server blocks the agent: the refresh sends, imports nothing, and the device drops its data.
        server.store().agent(AGENT).addProperty("exit", false);
        // "sysblck" is a server setting, so a receive loads it before the agent is blocked.
        serverSettings().addProperty("sysblck", true);
        tapDrawerItem(activity, R.id.nav_recieve);
        waitDialogGone();
        server.store().agent(AGENT).addProperty("blocked", true);
        // The blocked refresh still posts the pending order, then shows the block message and
        // deletes the local invoices, clients and products. The assertion requires the sum of all
        // three counts to be zero.
        tapDrawerItem(activity, R.id.nav_refresh);
        waitDialogGone();
        assertEquals(activity.getString(R.string.system_blocked), lastMessage());
        assertNotNull(server.store().document(order));
        assertEquals(0, Invoice.count(Invoice.class) + Client.count(Client.class) + Product.count(Product.class));
    }

    @Test
    public void printFormatsDownloadIntoTheirModules() {
        MainActivity activity = startMainWithData();
        tapDrawerItem(activity, R.id.nav_download_print_format);
        waitDialogGone();
        // All eight formats are stored, and each is found through the module it belongs to.
        assertEquals(8, PrintFormat.count(PrintFormat.class));
        PrintRepository repository = new PrintRepository();
        assertEquals(2, repository.GetPrintFormatByModule(Constants.Modules.Sale).size());
        assertEquals("Cash receipt", repository.GetPrintFormatByModule(Constants.Modules.Cash).get(0).getTitle());
        assertTrue(repository.GetPrintFormatByModule(Constants.Modules.Counting).get(0).getContent().contains("COUNTING"));
    }

    @Test
    public void catalogueImagesDownloadAllOrOnlyTheMissingOnes() throws Exception {
        MainActivity activity = startMainWithData();
        tapDrawerItem(activity, R.id.nav_download_product_images);
        // The positive button of the dialog is "All", the negative one "Only new"; the later steps
        // rely on this.
        click(AlertDialog.BUTTON_POSITIVE);
        // Sub-group images beside a folder of the group's product images; "CH.150" travels as "CH$150".
        assertTrue(FileManager.existFile("/MplusImages/Juice.jpg"));
        assertTrue(FileManager.existFile("/MplusImages/Juice/P001.jpg"));
        assertTrue(FileManager.existFile("/MplusImages/Chips/CH.150.jpg"));
        assertTrue(FileManager.existFile("/MplusImages/Biscuits/P004.jpg"));
        assertFalse(FileManager.existFile("/MplusImages/Juice/P002.jpg"));

        // "Only new": a removed image comes back, the others are left alone.
        java.io.File p001 = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "MplusImages/Juice/P001.jpg");
        java.io.File chips = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "MplusImages/Chips/CH.150.jpg");
        assertTrue(p001.delete());
        // The file's time is set to 1000 as a marker. An "Only new" run must leave the file
        // untouched and keep that time.
        assertTrue(chips.setLastModified(1000L));
        tapDrawerItem(activity, R.id.nav_download_product_images);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(p001.isFile());
        assertEquals(1000L, chips.lastModified());

        // "All" first clears the folder, plain files and folders alike.
        java.io.File stale = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "MplusImages/Old.jpg");
        assertTrue(stale.createNewFile());
        tapDrawerItem(activity, R.id.nav_download_product_images);
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(stale.exists());
        assertTrue(p001.isFile());
        // A newer modification time on the chips file shows that "All" wrote it again; it did not
        // leave the old file in place.
        assertTrue(chips.lastModified() > 1000L);
    }

    // ---------------------------------------------------------------- helpers

    /** Taps a button of the latest alert and waits for the work it starts. */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // This lets the work posted by the click run first, so that the job's progress dialog
        // exists before waitDialogGone picks the latest dialog.
        idle();
        waitDialogGone();
    }

    /** Waits until the progress dialog the job opened is closed again. */
    private static void waitDialogGone() {
        // The dialog is captured once, at call time. The wait then polls until that dialog, and
        // not a later one, is no longer showing.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
    }

    private static Client client(String code) {
        // get(0) throws if no client has the code, so callers pass only codes from the loaded
        // data.
        return Client.find(Client.class, "CODE=?", code).get(0);
    }

    /** Saves a document as InvoiceFragment.addNewInvoice does (header, line, stock move); returns its GUID. */
    static String saveDoc(Context context, short trCode, String clientCode, String warehouse, String inWarehouse,
                          String productCode, float amount, float price) {
        String guid = UUID.randomUUID().toString();
        // An empty client code gives client id 0. Moves and countings are saved that way.
        long clientId = clientCode.isEmpty() ? 0 : client(clientCode).getId();
        Product product = productCode == null ? null : product(productCode);
        // Net is the amount times the price times (1 + tax/100), rounded to cents. For example, 4
        // x 2.5 at 18% gives 11.8. With no product the net is 0.
        float net = product == null ? 0 : Math.round(amount * price * (1 + product.getTaxValue() / 100) * 100) / 100f;
        // This id serves as the invoice's record id and its number, and is the STFICHEREF of the
        // line saved below.
        long id = SugarManager.GetMaxInvoiceId(context);
        // For a visit (code 10) this slot holds "1", which the sync tests read back as COMMENT2;
        // other documents get "Cash".
        String payment = trCode == 10 ? "1" : "Cash";
        new Invoice(id, Constants.InvoiceType.Standart, String.valueOf(id), trCode, new Date(), clientId, 0, 0, net, net,
                (short) 1, guid, "", payment, new Date(), warehouse, inWarehouse, "", net, "", "", "", clientCode, "",
                Constants.Statuses.New, false, false, false, "", false).save();
        if (product != null) {
            new InvoiceLine(SugarManager.GetId(context, "STLINE"), product.getProductId(), productCode, "", (short) 1, trCode,
                    new Date(), id, (short) 1, amount, 0, price, amount * price, (short) 1, 0, product.getTaxValue(), "", 0, "",
                    0, 0, 0, 0, 0, 0).save();
            // Visits and countings leave stock alone. Code 3 (arrival) adds the amount and every
            // other code subtracts it. Only REST_INVENTORY0, the first warehouse column, is
            // updated, whatever warehouse is passed.
            if (trCode != 10 && trCode != 11 && trCode != 43 && trCode != 44)
                Product.executeQuery("UPDATE PRODUCT SET " + InvoiceManager.GetRestQuery("REST_INVENTORY0",
                        String.valueOf(amount), trCode == 3 ? "+" : "-", false) + " WHERE PRODUCT_ID=" + product.getProductId());
        }
        return guid;
    }

    private static String saveAnswer(Context context, long questionId, String answer, long variant, byte[] photo) {
        String guid = UUID.randomUUID().toString();
        // Each answer is saved for client C001 with status New and a fresh GUID. That GUID is
        // returned so the server copy can be looked up.
        new QuestionAnswer(SugarManager.GetId(context, "QuestionAnswers"), guid, questionId, answer, variant, new Date(),
                "C001", Constants.Statuses.New, photo).save();
        return guid;
    }

    /** A document as the app posts it, for the server's store. */
    private static JsonObject doc(String guid, String clientCode, String warehouse, String productCode, double amount, double price) {
        JsonObject line = new JsonObject();
        line.addProperty("pc", productCode);
        line.addProperty("a", amount);
        line.addProperty("p", price);
        line.addProperty("v", 0);
        line.addProperty("l", 1);
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject doc = new JsonObject();
        doc.addProperty("g", guid);
        doc.addProperty("cc", clientCode);
        doc.addProperty("w", warehouse);
        doc.addProperty("t", amount * price);
        doc.addProperty("d", "2030-01-01 10:00:00");
        doc.add("ln", lines);
        return doc;
    }
}
