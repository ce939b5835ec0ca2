package com.qualezo.msoft.mplussf.Managers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Date;

/**
 * Listens to the GPS and network providers from construction until stopUsingGPS, and keeps the
 * latest fix in its public fields. Callers poll the fields once a second for maxTime seconds,
 * counting in currentTime; accuracy stays 0 until a fix arrives. Fields are volatile because
 * pollers read them from background threads.
 */
public class GpsTracker implements LocationListener {
    /**
     * Ticks counted by the current poll; 0 means no poll is running.
     */
    public volatile int currentTime = 0;
    /**
     * Length of one poll in seconds.
     */
    public int maxTime = 30;
    /**
     * Accuracy in meters of the latest fix, 0 before any fix.
     */
    public volatile float accuracy = 0;
    /**
     * The best accuracy a poller has accepted so far; pollers set and read it.
     */
    public volatile float maxAccuracy = 300;
    public volatile double latitude = 0;
    public volatile double longitude = 0;
    /**
     * Satellites used by the latest GPS fix, as reported in the fix extras.
     */
    public volatile int sateliteCount = 0;

    private volatile Date fixTime;
    private final LocationManager locationManager;
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;

    public GpsTracker(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        try {
            // Updates are delivered on the main thread, every second at most.
            if (gpsEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
            }
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Location permission not granted: no fix will arrive.
            gpsEnabled = false;
            networkEnabled = false;
        }
    }

    /**
     * True when a location provider is on and could be listened to.
     */
    public boolean canGetLocation() {
        return gpsEnabled || networkEnabled;
    }

    /**
     * Six decimals in the default locale, so the decimal separator may be a comma.
     */
    public String getFormattedparam(double value) {
        return String.format("%.6f", value);
    }

    /**
     * The time of the latest fix, or null before any fix.
     */
    public Date getGpsDateTime() {
        return fixTime;
    }

    /**
     * Loads the last known GPS location (else the network one) into latitude and longitude.
     * Returns it, or null when there is none.
     */
    public Location getLastLocation() {
        if (locationManager == null) {
            return null;
        }
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            location = null;
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            fixTime = new Date(location.getTime());
        }
        return location;
    }

    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        fixTime = new Date(location.getTime());
        Bundle extras = location.getExtras();
        if (extras != null && extras.containsKey("satellites")) {
            sateliteCount = extras.getInt("satellites");
        }
        // Written last, because pollers take the coordinates once accuracy is set.
        accuracy = location.hasAccuracy() ? location.getAccuracy() : 0;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
