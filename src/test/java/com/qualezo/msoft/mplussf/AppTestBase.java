package com.qualezo.msoft.mplussf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qualezo.msoft.mplussf.Activities.ClientActivity;
import com.qualezo.msoft.mplussf.Activities.EntryActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Fragments.ClientFragment;
import com.qualezo.msoft.mplussf.Managers.FileManager;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Config.License;
import com.qualezo.msoft.mplussf.Models.Product.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import mplusserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests begin behind the licence check: the licence model is supplied as a License object (no licence text).
 * Each test gets the back-office server replacement on a free port, reached through the app's settings file
 * (/mplus_1/settings.txt, as the settings screen writes it). The steps the job tests share (drawer, started
 * screens, pickers, dialogs, lists) are here too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String AGENT = "A1";
    protected static final String IMEI = "356938035643809";
    protected Server server;
    protected MockedStatic<Utils> utils;
    protected ActivityController<MainActivity> mainController;
    /** The intent of the last screen opened by openStarted (or openProducts). */
    protected Intent started;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
        utils = Mockito.mockStatic(Utils.class, Mockito.CALLS_REAL_METHODS);
        utils.when(() -> Utils.GetLicenseModel(Mockito.anyString())).thenReturn(new License("Test Company", IMEI));
        EntryActivity.phoneImei = IMEI;
        // What EntryActivity stores before its licence check: the open time and the default key.
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.saveLongPreference(context, "openedDate",
                Utils.convertEpochDate(Utils.getCurrentDateAsFormat("yyyy-MM-dd HH:mm:ss"), ""));
        PreferenceHelper.savePreference(context, "authorizationKey", "0000000000");
        FileManager.createDirectories();
        writeSettingsFile(server.port());
    }

    /** Writes /mplus_1/settings.txt as the settings screen does: the server on this port, agent A1. */
    protected static void writeSettingsFile(int port) {
        FileManager.createFile("/mplus_1/settings.txt",
                "127.0.0.1;" + port + ";" + AGENT + ";mpls;" + MainActivity.versionCode + "\n", true);
    }

    @After
    public void stopServer() {
        utils.close();
        server.stop();
    }

    /** Starts the main screen as EntryActivity does after the licence check, and waits for its start-up. */
    protected MainActivity startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = mainController.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().getFragments().size() > 0;
            }
        });
        return activity;
    }

    /** Starts the main screen and receives the server's data from the drawer (J7), as a user does before work. */
    protected MainActivity startMainWithData() {
        final MainActivity activity = startMain();
        tapDrawerItem(activity, R.id.nav_recieve);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return Configuration.Factory(activity).getIsReady() && dialog != null && !dialog.isShowing();
            }
        });
        return activity;
    }

    /** Runs the main looper (and lets worker threads and AsyncTasks go on) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /** Runs the main looper once. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The agent's settings on the server, to change before the data is received. */
    protected JsonObject serverSettings() {
        return server.store().agent(AGENT).getAsJsonObject("settings");
    }

    /** Taps a drawer item; the work it starts goes on (the caller waits for it). */
    protected static void tapDrawerItem(MainActivity activity, int itemId) {
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(itemId));
    }

    /** Taps a drawer item and runs the main looper. */
    protected static void selectInDrawer(MainActivity activity, int itemId) {
        tapDrawerItem(activity, itemId);
        idle();
    }

    /** The fragment the main screen shows. */
    protected static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Builds the activity that the given one started last, checking its class; its intent is kept in started. */
    protected <T extends Activity> T openStarted(Activity from, Class<T> type) {
        started = takeStartedIntent(from);
        return open(started, type);
    }

    /**
     * Takes the intent of the activity started last off both of Robolectric's lists of started activities
     * (every start goes into each), so that a later look at either list sees only what starts after it.
     */
    protected static Intent takeStartedIntent(Activity from) {
        shadowOf(from).getNextStartedActivityForResult();
        return shadowOf(from).getNextStartedActivity();
    }

    /** Builds the activity of this intent, checking its class, as Android would start it. */
    protected static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the result of the finished activity back to the host that started it with this intent. */
    protected static void deliver(Activity host, Intent started, Activity finished) {
        shadowOf(host).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The message of the latest alert dialog (DialogHelper.showMessage*) if it is showing, or "". */
    protected static String lastMessage() {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses the positive button of the latest alert dialog. */
    protected static AlertDialog confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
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

    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The first row whose item or row view shows this text. */
    protected static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(text)
                    || textOf(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts a view shows, its children's joined by '|'. */
    protected static String textOf(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(textOf(((ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return sb.toString();
    }

    /** For waitFor: the list shows this many rows. */
    protected static Callable<Boolean> rowCount(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        };
    }

    /** The list of the latest combo dialog (DialogHelper.GetComboDialog). */
    protected static ListView comboList() {
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listView);
    }

    /** Taps the row at position in the list of the latest combo dialog. */
    protected static void pickInDialog(int position) {
        clickRow(comboList(), position);
    }

    /** Opens a combo field's list and picks the row showing this text. */
    protected static void pickInCombo(View field, String text) {
        field.performClick();
        idle();
        ListView list = comboList();
        clickRow(list, rowOf(list, text));
    }

    /** Taps the host's client field, taps the client with this code in ClientActivity and hands its result back. */
    protected static void pickClient(Activity host, int clientFieldId, String code) {
        host.findViewById(clientFieldId).performClick();
        Intent request = takeStartedIntent(host);
        ClientActivity clients = open(request, ClientActivity.class);
        ListView list = clientList(clients);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Client && code.equals(((Client) item).getCode())) {
                clickRow(list, i);
                deliver(host, request, clients);
                return;
            }
        }
        throw new AssertionError("client " + code + " not listed");
    }

    /** The client list of ClientActivity once its first page is shown. */
    protected static ListView clientList(ClientActivity clients) {
        final ClientFragment fragment = fragment(clients, ClientFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) fragment.getView().findViewById(R.id.client_listView);
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return (ListView) fragment.getView().findViewById(R.id.client_listView);
    }

    protected static Product product(String code) {
        return Product.find(Product.class, "CODE=?", code).get(0);
    }
}
