package com.qualezo.msoft.mplussf.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.qualezo.msoft.mplussf.Activities.ClientActivity;
import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Activities.ProductActivity;
import com.qualezo.msoft.mplussf.AppTestBase;
import com.qualezo.msoft.mplussf.Fragments.InvoiceFragment;
import com.qualezo.msoft.mplussf.Fragments.InvoiceLineFragment;
import com.qualezo.msoft.mplussf.Fragments.InvoicesFragment;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the document jobs as a user takes them: module list, new document, client, lines, save (J12-J26). */
public abstract class DocumentTestBase extends AppTestBase {

    protected MainActivity main;

    /** The client list keeps its search and sort in statics; each test starts as a fresh app does. */
    @Before
    public void freshClientListStatics() {
        ClientActivity.searchValue = null;
        ClientActivity.orderByString = " ORDER BY IS_NEW DESC";
    }

    /** Opens a module's document list from the drawer. */
    protected InvoicesFragment openModule(int navId) {
        tapDrawerItem(main, navId);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current(main) instanceof InvoicesFragment && current(main).getView() != null;
            }
        });
        return (InvoicesFragment) current(main);
    }

    /** The list's toolbar "add" opens a new document screen. */
    protected InvoiceActivity newDocument(InvoicesFragment list) {
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        return openStarted(main, InvoiceActivity.class);
    }

    /** A new document of the module from its list's add menu, with the client of this code picked. */
    protected InvoiceActivity newDocument(int navId, String clientCode) {
        InvoiceActivity activity = newDocument(openModule(navId));
        if (clientCode != null) pickClient(activity, clientCode);
        return activity;
    }

    /** Returns from a finished document screen to the list, as Android delivers its result; the list reloads. */
    protected void backToList(final Activity document) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return document.isFinishing();
            }
        });
        deliver(main, started, document);
    }

    protected static InvoiceFragment header(InvoiceActivity activity) {
        return fragment(activity, InvoiceFragment.class);
    }

    protected static InvoiceLineFragment lines(InvoiceActivity activity) {
        return fragment(activity, InvoiceLineFragment.class);
    }

    /** Taps the document's client field and picks the client of this code. */
    protected static void pickClient(InvoiceActivity activity, String code) {
        pickClient(activity, R.id.invoice_client_textView, code);
    }

    /** A keyboard-wedge scanner types the code and a line break into the barcode field. */
    protected static void scan(InvoiceActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.invoice_line_barcode_edittext)).setText(code + "\n");
        idle();
    }

    /** Scans a product code into the lines screen, with the count field as multiplier. */
    protected static void scan(InvoiceActivity activity, String code, int count) {
        ((EditText) lines(activity).getView().findViewById(R.id.invoice_line_count_edittext)).setText(String.valueOf(count));
        scan(activity, code);
    }

    protected static void save(InvoiceActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
    }

    /** Taps the header's add-product button and waits for ProductActivity's first page. */
    protected ProductActivity openProducts(InvoiceActivity activity) {
        activity.findViewById(R.id.invoice_add_product_button).performClick();
        // In Order the products are first fetched again from the server on a worker thread.
        final ShadowActivity shadow = shadowOf(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ProductActivity products = Robolectric.buildActivity(ProductActivity.class, started).setup().get();
        final ListView listView = (ListView) products.findViewById(R.id.product_listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listView.getAdapter().getCount() > 0;
            }
        });
        return products;
    }

    /** Codes of the rows a list of products shows. */
    protected static String codes(ListView listView) {
        StringBuilder codes = new StringBuilder();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (codes.length() > 0) codes.append(",");
            codes.append(((Product) adapter.getItem(i)).getCode());
        }
        return codes.toString();
    }

    /** The row view of the product of this code. */
    protected static View row(ListView listView, String code) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (code.equals(((Product) adapter.getItem(i)).getCode())) return adapter.getView(i, null, listView);
        }
        throw new AssertionError(code + " not listed");
    }

    /** In the calculator dialog just opened: clears it, types the digits, picks the unit and confirms. */
    protected static void calculate(String digits, int unitPosition) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.calc_clear_Button).performClick();
        int[] buttons = {R.id.calc_zero_Button, R.id.calc_one_Button, R.id.calc_two_Button, R.id.calc_three_Button,
                R.id.calc_four_Button, R.id.calc_five_Button, R.id.calc_six_Button, R.id.calc_seven_Button,
                R.id.calc_eight_Button, R.id.calc_nine_Button};
        for (char c : digits.toCharArray()) {
            dialog.findViewById(c == '.' ? R.id.calc_dot_Button : buttons[c - '0']).performClick();
        }
        ((Spinner) dialog.findViewById(R.id.calc_units_spinner)).setSelection(unitPosition);
        idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
