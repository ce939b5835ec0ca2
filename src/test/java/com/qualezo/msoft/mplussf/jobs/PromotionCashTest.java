package com.qualezo.msoft.mplussf.jobs;

import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualezo.msoft.mplussf.Activities.CampaignActivity;
import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Fragments.InvoicesFragment;
import com.qualezo.msoft.mplussf.Models.Cash.Cash;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import mplusserver.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J25: gifts for a promotion invoice; J26: a cash document from a sale. Both start from a long press in the sale list. */
public class PromotionCashTest extends DocumentTestBase {

    @Test
    public void giftsAreAddedToAPromotionInvoice() {
        // A client whose promo filter holds '#' gets promotion invoices.
        server.store().clientByCode("C001").addProperty("pf", "GIFT#");
        saveJuiceSale(1);
        Invoice invoice = Invoice.first(Invoice.class);
        assertEquals(Constants.InvoiceType.Promotion, invoice.getType());

        CampaignActivity gifts = promotion(0);
        ListView list = (ListView) gifts.findViewById(R.id.campaign_items_listView);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        calculate("2", 0);
        gifts.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        confirm();
        assertEquals(4, shadowOf(gifts).getResultCode());

        List<InvoiceLine> giftLines = InvoiceLine.find(InvoiceLine.class, "LINETYPE=2");
        assertEquals(1, giftLines.size());
        assertEquals("P004", giftLines.get(0).getProductCode());
        assertEquals(2f, giftLines.get(0).getAmount(), 0);
        assertEquals(100f, giftLines.get(0).getDiscount(), 0);
        assertEquals(8, giftLines.get(0).getTrCode());
        invoice = Invoice.first(Invoice.class);
        assertEquals(Constants.InvoiceType.Standart, invoice.getType());
        assertEquals(Constants.Statuses.Readonly, invoice.getStatus());
    }

    @Test
    public void multiSubGiftsMustMatchTheWeightAndPlainSalesHaveNoGifts() throws Exception {
        // A campaign: 0.1 to 1000 kg of biscuits and chips on a document asks for 0.66 kg of them as gifts.
        restartServerWithCampaign("{\"tp\": \"multi_select_sub_multi\", \"cd\": \"\", \"cf1\": 0.1, \"cf2\": 1000, \"pid\": \"0.66\","
                + " \"fpl\": \"\", \"t1\": \"\", \"t2\": \"Biscuits,Chips\", \"cc\": \"\", \"id\": 2, \"min\": 0, \"max\": 0, \"md\": \"\"}");
        main = startMainWithData();
        InvoiceActivity sale = newDocument(R.id.nav_sale, "C001");
        // The gifts are chosen among the document's own products.
        scan(sale, "P004", 1);
        scan(sale, "CH.150", 1);
        save(sale);
        backToList(sale);
        assertEquals(Constants.InvoiceType.MutliSubPromotion, Invoice.first(Invoice.class).getType());

        CampaignActivity gifts = promotion(0);
        ListView list = (ListView) gifts.findViewById(R.id.campaign_items_listView);
        giftAmount(list, "Butter biscuits", "1");
        gifts.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(string(R.string.enter_valid_weight) + "Biscuits,Chips : 0.66", lastMessage());
        assertEquals(0, InvoiceLine.count(InvoiceLine.class, "LINETYPE=2", null));

        // 0.21 + 3 x 0.15 sums to 0.65999997 as a float: rounded, it is the campaign's weight.
        giftAmount(list, "Salted chips", "3");
        gifts.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        confirm();
        assertEquals(4, shadowOf(gifts).getResultCode());
        assertEquals(2, InvoiceLine.count(InvoiceLine.class, "LINETYPE=2", null));
    }

    /** Taps the gift row showing this text and enters the amount in the calculator. */
    private static void giftAmount(ListView list, String text, String digits) {
        list.getAdapter().getView(rowOf(list, text), null, list).performClick();
        calculate(digits, 0);
    }

    @Test
    public void cashIsCreatedOnceFromASale() {
        saveJuiceSale(1);
        Invoice invoice = Invoice.first(Invoice.class);

        // A sale without promotion has no gifts to add.
        contextItem(0, 0);
        assertEquals(string(R.string.have_not_promotion), lastMessage());

        contextItem(0, 1);
        confirm();
        assertEquals(string(R.string.cash_created), lastMessage());
        List<Cash> cashes = Cash.find(Cash.class, "STFICHEREF=?", String.valueOf(invoice.getId()));
        assertEquals(1, cashes.size());
        assertEquals(invoice.getNetTotal(), cashes.get(0).getAmount(), 0.001);
        assertEquals(Constants.Statuses.Readonly, Invoice.first(Invoice.class).getStatus());

        contextItem(0, 1);
        confirm();
        assertEquals(string(R.string.invoice_has_cash), lastMessage());
        assertEquals(1, Cash.count(Cash.class));
    }

    /** Starts with the server's data and saves a sale of this many juice bottles to C001; the sale list shows it. */
    private void saveJuiceSale(int count) {
        main = startMainWithData();
        InvoiceActivity sale = newDocument(R.id.nav_sale, "C001");
        scan(sale, "4760001000011", count);
        save(sale);
        backToList(sale);
    }

    /** Long-presses the row of the sale list and picks the context item of this order. */
    private void contextItem(int position, int order) {
        InvoicesFragment list = (InvoicesFragment) current(main);
        ListView listView = (ListView) list.getView().findViewById(R.id.order_listView);
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        list.onCreateContextMenu(menu, listView, new AdapterView.AdapterContextMenuInfo(
                listView.getAdapter().getView(position, null, listView), position, listView.getAdapter().getItemId(position)));
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getOrder() == order) {
                list.onContextItemSelected(item);
                idle();
                return;
            }
        }
        throw new AssertionError("no context item " + order);
    }

    /** The add-promotion context item opens CampaignActivity for the invoice. */
    private CampaignActivity promotion(int position) {
        contextItem(position, 0);
        return openStarted(main, CampaignActivity.class);
    }

    /** Restarts the server replacement on the seed plus one campaign, and points the settings file at it. */
    private void restartServerWithCampaign(String campaign) throws Exception {
        File seed = new File("stubs/server/data/seed.json");
        JsonObject data = JsonParser.parseReader(new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonArray("campaigns").add(JsonParser.parseString(campaign));
        File copy = File.createTempFile("seed", ".json");
        copy.deleteOnExit();
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(copy), StandardCharsets.UTF_8);
        writer.write(data.toString());
        writer.close();
        server.stop();
        server = Server.start(0, copy);
        writeSettingsFile(server.port());
    }
}
