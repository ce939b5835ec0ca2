package com.qualezo.msoft.mplussf.jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qualezo.msoft.mplussf.Activities.ClientActivity;
import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.AppTestBase;
import com.qualezo.msoft.mplussf.Fragments.ClientFragment;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the document jobs as a user takes them: module list, new document, client, lines, save. */
public abstract class DocumentSteps extends AppTestBase {

    protected MainActivity main;
    protected Intent started;

    /** The client list keeps its search and sort in statics; each test starts as a fresh app does. */
    @Before
    public void freshClientListStatics() {
        ClientActivity.searchValue = null;
        ClientActivity.orderByString = " ORDER BY IS_NEW DESC";
    }

    /** Opens a module's document list from the drawer. */
    protected InvoicesFragment openModule(int navId) {
        NavigationView navigationView = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigationView.getMenu().findItem(navId));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current() instanceof InvoicesFragment && current().getView() != null;
            }
        });
        return (InvoicesFragment) current();
    }

    protected Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    /** The list's toolbar "add" opens a new document screen. */
    protected InvoiceActivity newDocument(InvoicesFragment list) {
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        return openStarted(main, InvoiceActivity.class);
    }

    /** Builds the activity that the given one started last, checking its class. */
    protected <T extends Activity> T openStarted(Activity from, Class<T> type) {
        started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return activity;
    }

    /** Returns from a document screen to the list, as Android delivers its result. */
    protected void backToList(Activity document) {
        shadowOf(main).receiveResult(started, shadowOf(document).getResultCode(), shadowOf(document).getResultIntent());
        idle();
    }

    /** Creates and saves a document of the open module with one scanned line, and returns to the list. */
    protected InvoiceActivity saveDocument(InvoicesFragment list, String client, String code, int count) {
        InvoiceActivity document = newDocument(list);
        if (client != null) pickClient(document, client);
        scan(document, code, count);
        save(document);
        backToList(document);
        return document;
    }

    /** Opens a combo field's list and picks the row showing this text. */
    protected static void pickInCombo(View field, String text) {
        field.performClick();
        idle();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listView);
        clickRow(list, rowOf(list, text));
    }

    protected static String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses the positive button of the last alert dialog. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
    }

    protected static InvoiceFragment header(InvoiceActivity activity) {
        return (InvoiceFragment) fragmentOf(activity, InvoiceFragment.class);
    }

    protected static InvoiceLineFragment lines(InvoiceActivity activity) {
        return (InvoiceLineFragment) fragmentOf(activity, InvoiceLineFragment.class);
    }

    protected static Fragment fragmentOf(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the client field, picks the row with this name in the client list and brings it back. */
    protected void pickClient(InvoiceActivity invoiceActivity, String name) {
        invoiceActivity.findViewById(R.id.invoice_client_textView).performClick();
        ShadowActivity.IntentForResult started = shadowOf(invoiceActivity).getNextStartedActivityForResult();
        final ClientActivity clients = Robolectric.buildActivity(ClientActivity.class, started.intent).setup().get();
        ListView list = clientList(clients);
        clickRow(list, rowOf(list, name));
        shadowOf(invoiceActivity).receiveResult(started.intent, shadowOf(clients).getResultCode(),
                shadowOf(clients).getResultIntent());
        idle();
    }

    protected ListView clientList(final ClientActivity clients) {
        final ClientFragment fragment = (ClientFragment) fragmentOf(clients, ClientFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) fragment.getView().findViewById(R.id.client_listView);
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return (ListView) fragment.getView().findViewById(R.id.client_listView);
    }

    protected static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(text)
                    || textOf(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    protected static String textOf(View view) {
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(textOf(((ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return sb.toString();
    }

    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Taps the swipe-menu item of a row (the hidden strip of item views beside the row). */
    protected static void swipeItem(ListView list, int position, int index) {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                ((ViewGroup) child).getChildAt(index).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no swipe strip");
    }

    /** Scans a product code into the lines screen, with the count field as multiplier. */
    protected static void scan(InvoiceActivity activity, String code, int count) {
        View view = lines(activity).getView();
        ((EditText) view.findViewById(R.id.invoice_line_count_edittext)).setText(String.valueOf(count));
        ((EditText) view.findViewById(R.id.invoice_line_barcode_edittext)).setText(code + "\n");
        idle();
    }

    protected static void save(InvoiceActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
    }

    /** The agent's settings on the server, to change before the data is received. */
    protected JsonObject settings() {
        return server.store().agent(AGENT).getAsJsonObject("settings");
    }

    protected static Product product(String code) {
        List<Product> list = Product.find(Product.class, "CODE=?", code);
        return list.get(0);
    }
}
