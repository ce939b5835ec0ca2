package com.qualezo.msoft.mplussf.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.qualezo.msoft.mplussf.Activities.ClientActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.AppTestBase;
import com.qualezo.msoft.mplussf.Managers.GpsTracker;
import com.qualezo.msoft.mplussf.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What a user's device gives the visit, counting, cash and client screens: GPS, the pickers, the drawer. */
public abstract class FieldWorkTestBase extends AppTestBase {

    @org.junit.Before
    public void grantLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // FileProvider keeps the roots it read in a static cache; each test has its own storage folder.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The agent's settings as the server replacement will send them (change before receiving). */
    protected JsonObject settings() {
        return server.store().agent(AGENT).getAsJsonObject("settings");
    }

    protected void nav(MainActivity activity, int itemId) {
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(itemId));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static RoboMenuItem menu(int id) {
        return new RoboMenuItem(id);
    }

    /** Opens the activity the given one started last (for a result), as Android would. */
    protected <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        if (!type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the row at position in the list of the latest combo dialog (DialogHelper.GetComboDialog). */
    protected static void pickInDialog(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** In the client picker the host opened last, taps the client with this code; the result goes back to the host. */
    protected void pickClient(Activity host, final String code) {
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        final ClientActivity picker = openStarted(host, ClientActivity.class);
        final ListView list = (ListView) picker.findViewById(R.id.client_listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            com.qualezo.msoft.mplussf.Models.Client.Client c = (com.qualezo.msoft.mplussf.Models.Client.Client) list.getAdapter().getItem(i);
            if (c.getCode().equals(code)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                break;
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        deliver(host, intent, picker);
    }

    /** The user leaves the picker with Back. */
    protected void backFromClientPicker(Activity host) {
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        ClientActivity picker = openStarted(host, ClientActivity.class);
        picker.onBackPressed();
        deliver(host, intent, picker);
    }

    protected static void deliver(Activity host, Intent started, Activity finished) {
        shadowOf(host).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Answers the GPS listeners (GpsTracker) with a fix at lat,lng through Robolectric's location service,
     * and shortens their 30-second poll so the test need not wait it out.
     */
    protected static void gpsFix(double lat, double lng) {
        final ShadowLocationManager locations = shadowOf((LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !locations.getLocationUpdateListeners().isEmpty();
            }
        });
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        locations.simulateLocation(location);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (LocationListener listener : locations.getLocationUpdateListeners())
            if (listener instanceof GpsTracker) ((GpsTracker) listener).maxTime = 2;
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The message of the latest alert dialog (DialogHelper.showMessage*). */
    protected static String lastMessage() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Taps item index of the swipe menu of the row at position. */
    protected static void swipeItem(com.baoyz.swipemenulistview.SwipeMenuListView list, int position, int index) {
        android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(position, null, list);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getVisibility() == android.view.View.GONE)
                ((android.view.ViewGroup) row.getChildAt(i)).getChildAt(index).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the latest alert dialog. */
    protected static android.app.AlertDialog confirm() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }
}
