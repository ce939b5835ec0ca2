package com.qualezo.msoft.mplussf.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Activities.ClientActivity;
import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Activities.ProductActivity;
import com.qualezo.msoft.mplussf.AppTestBase;
import com.qualezo.msoft.mplussf.Fragments.InvoiceFragment;
import com.qualezo.msoft.mplussf.Fragments.InvoiceLineFragment;
import com.qualezo.msoft.mplussf.Fragments.InvoicesFragment;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.R;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the jobs that work on the lines of an open document (J16-J19, J25, J26). */
public abstract class DocumentTestBase extends AppTestBase {

    protected MainActivity main;
    /** The intent that opened the last document from its list. */
    protected Intent documentIntent;
    /** The intent of the last screen opened for a result by openProducts. */
    protected Intent started;

    /** Opens a module's document list from the drawer. */
    protected InvoicesFragment openList(int navId) {
        NavigationView navigationView = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigationView.getMenu().findItem(navId));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof InvoicesFragment;
            }
        });
        return (InvoicesFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    /** A new document from the list's add menu, with the client of this code picked. */
    protected InvoiceActivity newDocument(int navId, String clientCode) {
        InvoicesFragment list = openList(navId);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        documentIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        InvoiceActivity activity = Robolectric.buildActivity(InvoiceActivity.class, documentIntent).setup().get();
        idle();
        if (clientCode != null) pickClient(activity, clientCode);
        return activity;
    }

    protected static InvoiceFragment header(FragmentActivity activity) {
        return fragment(activity, InvoiceFragment.class);
    }

    protected static InvoiceLineFragment lines(FragmentActivity activity) {
        return fragment(activity, InvoiceLineFragment.class);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Taps the client field, taps the client's row in ClientActivity and hands its result back. */
    protected void pickClient(InvoiceActivity activity, String code) {
        activity.findViewById(R.id.invoice_client_textView).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        final ClientActivity clients = Robolectric.buildActivity(ClientActivity.class, started.intent).setup().get();
        final ListView listView = (ListView) clients.findViewById(R.id.client_listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listView.getAdapter() != null && listView.getAdapter().getCount() > 0;
            }
        });
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Client && code.equals(((Client) item).getCode())) {
                listView.performItemClick(adapter.getView(i, null, listView), i, adapter.getItemId(i));
                idle();
                shadowOf(activity).receiveResult(started.intent, shadowOf(clients).getResultCode(),
                        shadowOf(clients).getResultIntent());
                idle();
                return;
            }
        }
        throw new AssertionError("client " + code + " not listed");
    }

    /** Saves the document from its toolbar and hands the result back to its list, which reloads. */
    protected void save(final InvoiceActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        shadowOf(main).receiveResult(documentIntent, shadowOf(activity).getResultCode(), null);
        idle();
    }

    /** A keyboard-wedge scanner types the code and a line break into the barcode field. */
    protected static void scan(InvoiceActivity activity, String code) {
        ((android.widget.EditText) activity.findViewById(R.id.invoice_line_barcode_edittext)).setText(code + "\n");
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

    /** The message of the latest alert dialog if it is showing, or "". */
    protected static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static Product product(String code) {
        List<Product> list = Product.find(Product.class, "CODE=?", code);
        return list.get(0);
    }
}
