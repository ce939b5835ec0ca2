package com.qualezo.msoft.mplussf.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Fragments.InvoicesFragment;
import com.qualezo.msoft.mplussf.Models.Invoice.Invoice;
import com.qualezo.msoft.mplussf.Models.Question.QuestionAnswer;
import com.qualezo.msoft.mplussf.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VisitCountingTest extends FieldWorkTestBase {

    private InvoiceActivity newVisit(MainActivity main) {
        fragment(main, InvoicesFragment.class).onOptionsItemSelected(menu(R.id.action_add));
        return openStarted(main, InvoiceActivity.class);
    }

    private static void scanClientBarcode(InvoiceActivity visit, String barcode) {
        visit.findViewById(R.id.visit_barcodes_imageView).performClick();
        Intent scan = shadowOf(visit).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(visit).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
    }

    private static void waitForLocation(final InvoiceActivity visit) {
        gpsFix(40.4094, 49.8672);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) visit.findViewById(R.id.visit_location_textView)).getText().length() > 0;
            }
        });
    }

    private static AlertDialog confirmLatest() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void visitInWithBarcodesThenOutWithQuestionsIsSavedAndSent() throws Exception {
        settings().getAsJsonObject("usingGps").addProperty("onVisit", true);
        settings().addProperty("msab", true);
        settings().addProperty("iociv", true);
        MainActivity main = startMainWithData();
        nav(main, R.id.nav_visit);

        InvoiceActivity in = newVisit(main);
        in.findViewById(R.id.visit_client_textView).performClick();
        pickClient(in, "C001");
        scanClientBarcode(in, "4760001900011");
        scanClientBarcode(in, "4760001900028");
        ((EditText) in.findViewById(R.id.visit_description_editView)).setText("shelf checked");
        waitForLocation(in);
        in.onOptionsItemSelected(menu(R.id.action_save));
        assertTrue(in.isFinishing());

        InvoiceActivity out = newVisit(main);
        out.findViewById(R.id.visit_client_textView).performClick();
        pickClient(out, "C001");
        out.findViewById(R.id.visit_type_textView).performClick();
        pickInDialog(1);
        waitForLocation(out);
        out.onOptionsItemSelected(menu(R.id.action_save));
        // variant question "Is the shelf fully stocked?": tick "Partly"
        ListView variants = ShadowAlertDialog.getLatestAlertDialog().getListView();
        variants.performItemClick(variants.getAdapter().getView(2, null, variants), 2, 2);
        confirmLatest();
        // open question
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("2.40 at the corner shop");
        confirmLatest();
        // photo question: the camera app writes the picture into the file it was given
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo_question_take_photo_imageview).performClick();
        Intent camera = shadowOf(out).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the provider's external-path "external_files" is the external storage root
        Files.copy(Paths.get("stubs/server/data/images/P001.png"), new File(Environment.getExternalStorageDirectory(),
                output.getPath().substring("/external_files/".length())).toPath());
        shadowOf(out).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        confirmLatest();
        // group question
        Dialog group = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) group.findViewById(R.id.question_item_result_edittext)).setText("6");
        confirmLatest();
        assertTrue(out.isFinishing());

        List<Invoice> visits = Invoice.find(Invoice.class, "TRCODE=10 ORDER BY ID");
        assertEquals(2, visits.size());
        assertEquals("0", visits.get(0).getComment2());
        assertEquals("4760001900011,4760001900028,", visits.get(0).getComment3());
        assertEquals("40.409400,49.867200", visits.get(0).getLocation());
        assertEquals("1", visits.get(1).getComment2());
        List<QuestionAnswer> answers = QuestionAnswer.listAll(QuestionAnswer.class);
        assertEquals(4, answers.size());

        nav(main, R.id.nav_send);
        final String outGuid = visits.get(1).getGuid();
        final String photoGuid = answers.get(2).getGuid();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.store().document(outGuid) != null && server.store().answer(photoGuid) != null;
            }
        });
        JsonObject sentIn = server.store().document(visits.get(0).getGuid());
        assertNotNull(sentIn);
        assertEquals("shelf checked", sentIn.toString().contains("shelf checked") ? "shelf checked" : sentIn.toString());
        assertTrue(server.store().answer(photoGuid).get("_photoBytes").getAsInt() > 0);
        assertEquals("Partly", server.store().answer(answers.get(0).getGuid()).get("a").getAsString());
    }
}
