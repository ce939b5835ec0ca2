/*
 * Robolectric tests that build visits and countings through the app's own activities, then send
 * them to the server store and check what arrived. A visit opens from the invoice list's add menu
 * into InvoiceActivity. There the client is picked and the client's barcodes are scanned through a
 * simulated scanner result. A GPS fix is awaited before saving, and saving an "out" visit leads
 * through a chain of question dialogs, each closed with confirm(). A counting gets its type from a
 * dialog and its warehouse from a second one. Its lines come from wedge-typed barcodes, a camera
 * scan and ProductActivity. Server settings are changed before startMainWithData so that the
 * device loads them with the data.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.qualezo.msoft.mplussf.Activities.CountingActivity;
import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Activities.ProductActivity;
import com.qualezo.msoft.mplussf.Models.Invoice.InvoiceLine;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Fragments.InvoicesFragment;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Question.QuestionAnswer;
import com.qualezo.msoft.mplussf.Models.Question.QuestionVariant;
import com.qualezo.msoft.mplussf.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VisitCountingTest extends FieldWorkTestBase {

    /** A new visit from the list's add menu, with the client of this code picked (none if null). */
    private InvoiceActivity newVisit(MainActivity main, String clientCode) {
        // The list's add item opens the new visit. openStarted then takes the activity the main
        // screen started and returns it, so the caller works on that instance.
        fragment(main, InvoicesFragment.class).onOptionsItemSelected(menu(R.id.action_add));
        InvoiceActivity visit = openStarted(main, InvoiceActivity.class);
        if (clientCode != null) pickClient(visit, R.id.visit_client_textView, clientCode);
        return visit;
    }

    private static void scanClientBarcode(InvoiceActivity visit, String barcode) {
        visit.findViewById(R.id.visit_barcodes_imageView).performClick();
        // The scan must be requested with the scanner's SCAN action. The barcode is handed back in
        // the SCAN_RESULT extra with RESULT_OK, as the scanner app returns it.
        Intent scan = shadowOf(visit).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(visit).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
    }

    /** Waits for the GPS fix to reach the visit, then saves it. */
    private static void saveAtLocation(InvoiceActivity visit) {
        saveAt(visit, 40.4094, 49.8672);
    }

    private static void saveAt(InvoiceActivity visit, double lat, double lng) {
        // fixShown waits until the location text shows this fix. Saving before that would find no
        // location.
        fixShown(visit, R.id.visit_location_textView, lat, lng);
        visit.onOptionsItemSelected(menu(R.id.action_save));
    }

    /** Sets the visit's type to "out" (the second type). */
    private static void chooseVisitOut(InvoiceActivity visit) {
        visit.findViewById(R.id.visit_type_textView).performClick();
        // Position 1 of the type dialog is "out"; position 0 would keep "in".
        pickInDialog(1);
    }

    /** Starts with the server's data (the seed's visits use GPS) and opens the visit list from the drawer. */
    private MainActivity openVisitsWithGps() {
        MainActivity main = startMainWithData();
        selectInDrawer(main, R.id.nav_visit);
        return main;
    }

    @Test
    public void visitInWithBarcodesThenOutWithQuestionsIsSavedAndSent() throws Exception {
        serverSettings().addProperty("msab", true);
        serverSettings().addProperty("iociv", true);
        MainActivity main = openVisitsWithGps();

        // The "in" visit for C001 scans both of the client's barcodes. They must be stored and
        // sent as "4760001900011,4760001900028," with a trailing comma.
        InvoiceActivity in = newVisit(main, "C001");
        scanClientBarcode(in, "4760001900011");
        scanClientBarcode(in, "4760001900028");
        ((EditText) in.findViewById(R.id.visit_description_editView)).setText("shelf checked");
        saveAtLocation(in);
        assertTrue(in.isFinishing());

        // a choice stored for the group question leaves it to the group dialog all the same
        new QuestionVariant(4, "6", 1, 4).save();
        InvoiceActivity out = newVisit(main, "C001");
        chooseVisitOut(out);
        saveAtLocation(out);
        // variant question "Is the shelf fully stocked?": tick "Partly"
        ListView variants = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Position 2 of the variant list is the "Partly" choice. Its text must reach the server as
        // the first answer's "a".
        variants.performItemClick(variants.getAdapter().getView(2, null, variants), 2, 2);
        confirm();
        // open question
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("2.40 at the corner shop");
        confirm();
        // photo question: the camera app writes the picture into the file it was given
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo_question_take_photo_imageview).performClick();
        Intent camera = shadowOf(out).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera gets a content URI whose path starts with "/external_files/". Stripping that
        // prefix gives the file's place under external storage, where the test writes a picture
        // before returning RESULT_OK.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the provider's external-path "external_files" is the external storage root
        Files.copy(Paths.get("stubs/server/data/images/P001.png"), new File(Environment.getExternalStorageDirectory(),
                output.getPath().substring("/external_files/".length())).toPath());
        shadowOf(out).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        confirm();
        // group question
        Dialog group = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) group.findViewById(R.id.question_item_result_edittext)).setText("6");
        confirm();
        assertTrue(out.isFinishing());

        // The rows are ordered by id, so index 0 is the "in" visit (COMMENT2 "0") and index 1 the
        // "out" visit (COMMENT2 "1").
        List<Invoice> visits = Invoice.find(Invoice.class, "TRCODE=10 ORDER BY ID");
        assertEquals(2, visits.size());
        assertEquals("0", visits.get(0).getComment2());
        assertEquals("4760001900011,4760001900028,", visits.get(0).getComment3());
        // The location is stored as "lat,lng" with six decimals each.
        assertEquals("40.409400,49.867200", visits.get(0).getLocation());
        assertEquals("1", visits.get(1).getComment2());
        List<QuestionAnswer> answers = QuestionAnswer.listAll(QuestionAnswer.class);
        // There are four answers, in the order variant, open, photo and group. That is why index 2
        // is taken as the photo answer below.
        assertEquals(4, answers.size());

        selectInDrawer(main, R.id.nav_send);
        final String outGuid = visits.get(1).getGuid();
        final String photoGuid = answers.get(2).getGuid();
        // Sending runs in the background, so the test polls until the "out" visit and the photo
        // answer both reach the store.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.store().document(outGuid) != null && server.store().answer(photoGuid) != null;
            }
        });
        JsonObject sentIn = server.store().document(visits.get(0).getGuid());
        assertEquals("shelf checked", sentIn.get("dc").getAsString());
        assertEquals("4760001900011,4760001900028,", sentIn.get("c3").getAsString());
        assertEquals("C001", sentIn.get("cc").getAsString());
        assertEquals(10, sentIn.get("trc").getAsInt());
        // The store keeps "_photoBytes" as the size of the received picture, and it must be
        // greater than 0.
        assertTrue(server.store().answer(photoGuid).get("_photoBytes").getAsInt() > 0);
        assertEquals("Partly", server.store().answer(answers.get(0).getGuid()).get("a").getAsString());
    }

    @Test
    public void visitMistakesGiveTheirMessages() {
        serverSettings().addProperty("msab", true);
        serverSettings().addProperty("iociv", true);
        MainActivity main = openVisitsWithGps();
        InvoiceActivity visit = newVisit(main, null);
        // A visit has no product lines: its menu offers no catalog and no unarchiving.
        assertFalse(shadowOf(visit).getOptionsMenu().findItem(R.id.action_catalog_product).isVisible());
        assertFalse(shadowOf(visit).getOptionsMenu().findItem(R.id.action_un_archive_product).isVisible());
        saveAtLocation(visit);
        // Saving without a client stops at the first check, select_client.
        assertEquals(string(R.string.select_client), lastMessage());

        pickClient(visit, R.id.visit_client_textView, "C001");
        scanClientBarcode(visit, "4760001900011");
        // Scanning the same barcode twice is refused. A barcode that is not one of the client's is
        // refused too. Saving with one barcode still unscanned gives all_barcodes_must_scanned.
        scanClientBarcode(visit, "4760001900011");
        assertEquals(string(R.string.barcode_already_read), lastMessage());
        scanClientBarcode(visit, "4760001000011");
        assertEquals(string(R.string.barcode_not_belong_barcode), lastMessage());
        visit.onOptionsItemSelected(menu(R.id.action_save));
        assertEquals(string(R.string.all_barcodes_must_scanned), lastMessage());

        chooseVisitOut(visit);
        visit.onOptionsItemSelected(menu(R.id.action_save));
        // An "out" visit here is refused with write_in_type_visit_doc, and no visit of code 10 is
        // stored by any of these attempts.
        assertEquals(string(R.string.write_in_type_visit_doc), lastMessage());
        assertEquals(0, Invoice.count(Invoice.class, "TRCODE=10", null));
    }

    @Test
    public void visitTooFarFromTheClientShowsTheDistanceInMetres() {
        // The checkGps.onVisit setting makes saving compare the fix with the client's position.
        serverSettings().getAsJsonObject("checkGps").addProperty("onVisit", true);
        MainActivity main = openVisitsWithGps();
        InvoiceActivity visit = newVisit(main, "C001");
        saveAt(visit, 40.4168, 49.8671);
        // The message must be the distance_difference text followed by a distance from 830 up to
        // 839.99 metres, with one or two decimals.
        assertTrue(lastMessage().matches(java.util.regex.Pattern.quote(string(R.string.distance_difference)) + " 83\\d\\.\\d{1,2}"));
        assertEquals(0, Invoice.count(Invoice.class, "TRCODE=10", null));
    }

    @Test
    public void mandatoryQuestionCannotBeLeftUnanswered() {
        MainActivity main = openVisitsWithGps();
        InvoiceActivity out = newVisit(main, "C002");
        chooseVisitOut(out);
        saveAtLocation(out);
        // Confirming the first question without a choice is refused with a toast. A new dialog for
        // the same question then shows in its place.
        AlertDialog first = confirm();
        assertEquals("Cavabsız keçə bilməzsiniz", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != first && again.isShowing());
        assertEquals("Is the shelf fully stocked?", shadowOf(again).getTitle().toString());
    }

    @Test
    public void clientPickerBackKeepsTheChosenClient() {
        MainActivity main = openVisitsWithGps();
        InvoiceActivity visit = newVisit(main, "C002");
        // Backing out of the client picker must keep the client chosen before, so the visit saves
        // with C002.
        backFromClientPicker(visit, R.id.visit_client_textView);
        saveAtLocation(visit);
        assertTrue(visit.isFinishing());
        assertEquals("C002", Invoice.first(Invoice.class).getClientCode());
    }

    @Test
    public void editedVisitThatFailsValidationIsKept() {
        MainActivity main = openVisitsWithGps();
        InvoiceActivity visit = newVisit(main, "C002");
        saveAtLocation(visit);
        InvoicesFragment list = fragment(main, InvoicesFragment.class);
        // The list is handed the finished activity's result so that row 0 is the saved visit when
        // the swipe menu opens it.
        list.onActivityResult(3, 3, null);

        // Swipe-menu button 1 on row 0 opens the saved visit for editing, with its stored location
        // shown.
        swipeItem((SwipeMenuListView) list.getView().findViewById(R.id.order_listView), 0, 1);
        InvoiceActivity edit = openStarted(main, InvoiceActivity.class);
        assertEquals("40.409400,49.867200", text(edit, R.id.visit_location_textView));
        // After the tap on the location text, the save finds no location. The edit is refused and
        // the one stored visit is kept.
        edit.findViewById(R.id.visit_location_textView).performClick();
        edit.onOptionsItemSelected(menu(R.id.action_save));
        assertEquals(string(R.string.not_found_location), lastMessage());
        assertEquals(1, Invoice.count(Invoice.class, "TRCODE=10", null));
    }

    /** A new counting of the type at this position of the type dialog. */
    private CountingActivity newCounting(MainActivity main, int type) {
        fragment(main, InvoicesFragment.class).onOptionsItemSelected(menu(R.id.action_add));
        // Positions 0, 1 and 2 of the type dialog give codes 11, 43 and 44. The test relies on
        // this when it orders by TRCODE later.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        return openStarted(main, CountingActivity.class);
    }

    /** A new counting of this type on the first warehouse. */
    private CountingActivity newCountingInFirstWarehouse(MainActivity main, int type) {
        CountingActivity counting = newCounting(main, type);
        counting.findViewById(R.id.counting_warehouse_textView).performClick();
        // Position 0 of the warehouse dialog is W2 in this data, as the sent warehouse "w"
        // confirms.
        pickInDialog(0);
        return counting;
    }

    /** A keyboard-wedge scanner types the barcode and a line break. */
    private static void wedge(CountingActivity counting, String barcode) {
        ((EditText) counting.findViewById(R.id.counting_barcode_editText)).setText(barcode + "\n");
    }

    @Test
    public void countingOfEachTypeIsSavedAndSent() {
        MainActivity main = startMainWithData();
        selectInDrawer(main, R.id.nav_counting);
        CountingActivity noWarehouse = newCounting(main, 0);
        noWarehouse.onOptionsItemSelected(menu(R.id.action_save));
        // A counting without a warehouse is refused. Back closes it, leaving no row behind.
        assertEquals(string(R.string.not_select_warehouse), lastMessage());
        noWarehouse.onBackPressed();

        CountingActivity counting = newCountingInFirstWarehouse(main, 0);
        wedge(counting, "4760001000110");
        ((EditText) counting.findViewById(R.id.counting_count_editText)).setText("3");
        wedge(counting, "4760001000028");
        // An unknown barcode adds no line and plays a single tone.
        wedge(counting, "4760009999999");
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        counting.findViewById(R.id.counting_barcode_imageView).performClick();
        Intent scan = shadowOf(counting).getNextStartedActivityForResult().intent;
        // A camera scan returns through SCAN_RESULT like the visit's scanner. It must add P003
        // with amount 1.
        shadowOf(counting).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4760001000035"));

        counting.findViewById(R.id.counting_add_product_button).performClick();
        ProductActivity products = openStarted(counting, ProductActivity.class);
        final ListView productList = (ListView) products.findViewById(R.id.product_listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return productList.getAdapter().getCount() > 0;
            }
        });
        // The test finds P004's row by its code and taps that row's amount. In the calculator it
        // presses seven, giving P004 the amount 7.
        for (int i = 0; i < productList.getAdapter().getCount(); i++)
            if (((Product) productList.getAdapter().getItem(i)).getCode().equals("P004"))
                productList.getAdapter().getView(i, null, productList).findViewById(R.id.product_amount_textView).performClick();
        AlertDialog calculator = ShadowAlertDialog.getLatestAlertDialog();
        calculator.findViewById(R.id.calc_seven_Button).performClick();
        confirm();
        products.onOptionsItemSelected(menu(R.id.action_product_save));
        // deliver passes ProductActivity's result back to the counting, which adds the picked
        // products as lines.
        deliver(counting, started, products);

        ListView lines = (ListView) counting.findViewById(R.id.counting_items_listView);
        assertEquals(4, lines.getAdapter().getCount());
        for (int i = 0; i < lines.getAdapter().getCount(); i++)
            if (((InvoiceLine) lines.getAdapter().getItem(i)).getProductCode().equals("P002"))
                lines.getOnItemLongClickListener().onItemLongClick(lines, null, i, i);
        confirm();
        assertEquals(3, lines.getAdapter().getCount());
        counting.onOptionsItemSelected(menu(R.id.action_save));
        assertTrue(counting.isFinishing());

        // Types 1 and 2 each get one wedge-scanned line on the first warehouse, giving the codes
        // 43 and 44 next to 11.
        for (int type = 1; type <= 2; type++) {
            CountingActivity other = newCountingInFirstWarehouse(main, type);
            wedge(other, "4760001000042");
            other.onOptionsItemSelected(menu(R.id.action_save));
        }
        final List<Invoice> countings = Invoice.find(Invoice.class, "TRCODE IN (11, 43, 44) ORDER BY TRCODE");
        assertEquals(3, countings.size());
        selectInDrawer(main, R.id.nav_send);
        // The send is asynchronous, so the test polls until every one of the three countings is in
        // the store.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Invoice c : countings) if (server.store().document(c.getGuid()) == null) return false;
                return true;
            }
        });
        // Index 0 is the code-11 counting. Its sent lines must be exactly P001 12, P003 1 and P004
        // 7, without the deleted P002.
        JsonObject sent = server.store().document(countings.get(0).getGuid());
        assertEquals("W2", sent.get("w").getAsString());
        java.util.Map<String, Double> amounts = new java.util.HashMap<String, Double>();
        for (com.google.gson.JsonElement line : sent.getAsJsonArray("ln"))
            amounts.put(line.getAsJsonObject().get("pc").getAsString(), line.getAsJsonObject().get("a").getAsDouble());
        assertEquals(Double.valueOf(12), amounts.get("P001"));
        assertEquals(Double.valueOf(1), amounts.get("P003"));
        assertEquals(Double.valueOf(7), amounts.get("P004"));
        assertEquals(3, amounts.size());
    }
}
