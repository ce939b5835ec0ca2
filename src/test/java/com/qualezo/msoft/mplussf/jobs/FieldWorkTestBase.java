package com.qualezo.msoft.mplussf.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.qualezo.msoft.mplussf.Activities.ClientActivity;
import com.qualezo.msoft.mplussf.AppTestBase;
import com.qualezo.msoft.mplussf.Managers.GpsTracker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Locale;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What a user's device gives the visit, counting, cash and client screens: location permission and GPS fixes. */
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

    protected static RoboMenuItem menu(int id) {
        return new RoboMenuItem(id);
    }

    /** Taps the host's client field and leaves the picker with Back. */
    protected static void backFromClientPicker(Activity host, int clientFieldId) {
        host.findViewById(clientFieldId).performClick();
        Intent request = takeStartedIntent(host);
        ClientActivity picker = open(request, ClientActivity.class);
        picker.onBackPressed();
        deliver(host, request, picker);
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
        idle();
        for (LocationListener listener : locations.getLocationUpdateListeners())
            if (listener instanceof GpsTracker) ((GpsTracker) listener).maxTime = 2;
    }

    /** A GPS fix at lat,lng, once the screen's location field shows it as "lat,lng" to 6 places. */
    protected static void fixShown(final Activity screen, final int locationViewId, double lat, double lng) {
        gpsFix(lat, lng);
        final String shown = String.format(Locale.US, "%.6f,%.6f", lat, lng);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(screen, locationViewId).equals(shown);
            }
        });
    }
}
