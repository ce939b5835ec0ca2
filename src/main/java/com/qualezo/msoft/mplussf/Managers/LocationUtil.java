/*
 * Reads a GPS position on a background thread into public string fields, and also computes
 * great-circle distances between coordinates. Both location methods first call openGps, which only
 * prompts the user and does not wait, then build a GpsTracker and tick it about once a second.
 * Each tick can replace latitude, longitude, locationText and currentDateTime with a better
 * reading. getLocationSimple repeats these windows until a fix exists. getLocation runs a single
 * window, falls back to the last known location, and writes the result into a text widget on the
 * UI thread.
 */
package com.qualezo.msoft.mplussf.Managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.R;

import java.util.Date;

public class LocationUtil {
    /**
     * Set false while getLocation's worker runs and true when it ends; the constructor starts it
     * true and getLocationSimple never changes it.
     */
    public boolean isStopped = false;
    /**
     * An empty longitude and latitude together mean no fix yet, which isEmptyLocation tests.
     * Values use a dot as the decimal separator because any comma from the tracker's formatting is
     * replaced.
     */
    public String longitude = "";
    public String latitude = "";
    /**
     * Time of the last accepted reading; the last-known-location fallback in getLocation leaves it
     * unchanged.
     */
    public Date currentDateTime;
    /**
     * Holds the position as "latitude,longitude", using the same strings as the two fields.
     */
    public String locationText;

    /**
     * Degrees-to-radians factor, for example 90 * PI_RAD = π/2.
     */
    double PI_RAD = Math.PI / 180.0;

    public LocationUtil() {
        this.isStopped = true;
    }

    /**
     * Checks only the GPS provider. If it is off, the dialog's OK button opens the system location
     * settings and Cancel just closes it.
     */
    private void openGps(final Activity context){
        LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.open_gps))
                    .setPositiveButton(context.getString(R.string.ok),  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int i) {
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Returns without starting anything if config is null or none of the three GPS-related options
     * is enabled. Any exception is swallowed.
     */
    public void getLocationSimple(final Activity activity, Configuration config){
        try{
            if(config == null)
                return;

            if(!config.getIsAviableCheckGpsByModules().isActiveAnyModules() &&
                    !config.getIsAviableUsingGpsByModules().isActiveAnyModules() &&
                    !config.isAllowGetClientLocation()){
                return;
            }

            openGps(activity);
            final GpsTracker gps = new GpsTracker(activity);

            // check if GPS enabled
            boolean isGpsAvailable = gps.canGetLocation();

            // Polling starts only when the tracker's tick counter is still 0 and it reports it can
            // get a location; otherwise the fields keep their earlier values.
            if((gps.currentTime == 0) && isGpsAvailable){
                // A reading is accepted only if its accuracy is non-zero and strictly below this
                // ceiling. For example, readings of 0, 250, 120 and 200 give: 0 rejected, 250
                // accepted (ceiling becomes 250), 120 accepted (ceiling 120), 200 rejected.
                gps.maxAccuracy = 300;
                // Clearing both strings makes isEmptyLocation true, so the worker loop below runs
                // at least once.
                longitude = "";
                latitude = "";

                Thread background = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls for maxTime one-second ticks, resets the counter, then rests five
                        // seconds, until a window ends with a fix; then the tracker is released.
                        while(isEmptyLocation()){
                            try{
                                for (int i = 0; i < gps.maxTime; i++) {
                                    gps.currentTime++;
                                    boolean isAccuracy = gps.accuracy < gps.maxAccuracy;
                                    isAccuracy &= gps.accuracy != 0;
                                    if(isAccuracy){
                                        longitude = gps.getFormattedparam(gps.longitude).replace(",",".");
                                        latitude = gps.getFormattedparam(gps.latitude).replace(",",".");
                                        currentDateTime = gps.getGpsDateTime();

                                        locationText = latitude + "," + longitude;
                                        // The ceiling tightens to the accepted accuracy, so later
                                        // readings replace this fix only if they are more
                                        // accurate.
                                        gps.maxAccuracy = gps.accuracy;
                                    }
                                    sleep(1000);
                                }
                                // The counter resets before the five-second rest, so each window
                                // counts from zero again.
                                gps.currentTime = 0;
                                sleep(5000);
                            }catch (Exception ex){
                                ex.getMessage();

                            }
                        }
                        // Reached only after a window ends with a non-empty location.
                        gps.stopUsingGPS();
                    }
                });
                background.start();
            }
        }catch (Exception ex){
            ex.getMessage();
        }
    }

    /**
     * An interrupt just ends the wait early; it is not passed on, so callers keep looping.
     */
    private void sleep(int value){
        try {
            Thread.sleep(value);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Only the widget chosen by isEditText is touched, so the other one may be unused. The widget
     * is cleared now and filled with locationText after gps.maxTime ticks.
     */
    public void getLocation(final Activity activity, final EditText locationEditText, final TextView locationTextView, final boolean isEditText){
        openGps(activity);
        final GpsTracker gps = new GpsTracker(activity);

        // check if GPS enabled
        boolean isGpsAvailable = gps.canGetLocation();

        if((gps.currentTime == 0) && isGpsAvailable){
            gps.maxAccuracy = 300;
            longitude = "";
            latitude = "";

            if (isEditText){
                locationEditText.setText("");
            }else {
                locationTextView.setText("");
            }

            Thread background = new Thread(new Runnable() {
                @Override
                public void run() {

                    isStopped = false;

                    for(int i = 0; i < gps.maxTime; i++){
                        // The reading check runs on the UI thread as a posted task, while this
                        // worker only paces the ticks with a one-second sleep.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gps.currentTime++;
                                String hint;

                                // The remaining seconds are maxTime minus the ticks so far; for
                                // example, maxTime 30 after 10 ticks shows "Sec:20".
                                hint = "Sec:" + String.valueOf(gps.maxTime - gps.currentTime) +
                                        ",Satelites:" + gps.sateliteCount + ",Accuracy:" + gps.accuracy;

                                if (isEditText){
                                    locationEditText.setHint(hint);
                                }else {
                                    locationTextView.setHint(hint);
                                }

                                boolean isAccuracy = gps.accuracy < gps.maxAccuracy;
                                isAccuracy &= gps.accuracy != 0;
                                if(isAccuracy){
                                    longitude = gps.getFormattedparam(gps.longitude).replace(",",".");
                                    latitude = gps.getFormattedparam(gps.latitude).replace(",",".");
                                    currentDateTime = gps.getGpsDateTime();

                                    locationText = latitude + "," + longitude;
                                    gps.maxAccuracy = gps.accuracy;
                                }
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }

                    // If no reading passed the accuracy test, the tracker's last known location is
                    // used instead, and currentDateTime is not updated.
                    if(Utils.stringIsNullOrEmpty(longitude) && Utils.stringIsNullOrEmpty(latitude)){
                        gps.getLastLocation();

                        longitude = gps.getFormattedparam(gps.longitude).replace(",",".");
                        latitude = gps.getFormattedparam(gps.latitude).replace(",",".");
                        locationText = latitude + "," + longitude;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isEditText){
                                locationEditText.setText(locationText);
                            }else {
                                locationTextView.setText(locationText);
                            }

                        }
                    });

                    // Resetting currentTime to 0 lets a later call on this tracker pass the start
                    // condition again.
                    isStopped = true;
                    gps.stopUsingGPS();
                    gps.currentTime = 0;
                }
            });
            background.start();
        }
    }


    public boolean isEmptyLocation(){
        return latitude.equals("") && longitude.equals("");
    }

    /**
     * Takes decimal-degree strings; text that Double.parseDouble cannot read throws
     * NumberFormatException. The kilometre result is multiplied by 1000.
     */
    public double greatCircleInMeters(String lat1, String long1, String lat2, String long2) {
        double fromLat  = Double.parseDouble(lat1);
        double fromLong = Double.parseDouble(long1);
        double toLat  = Double.parseDouble(lat2);
        double toLong = Double.parseDouble(long2);

        return greatCircleInKilometers(fromLat, fromLong, toLat, toLong) * 1000;
    }

    /**
     * Uses the spherical law of cosines with an Earth radius of 6371.01 km. For example, (0,0) to
     * (0,1) gives acos(cos 1°) = 0.017453 rad, times 6371.01 ≈ 111.2 km.
     */
    public double greatCircleInKilometers(double fromLat, double fromLong, double toLat, double toLong) {
        fromLat *= PI_RAD;
        toLat   *= PI_RAD;
        fromLong *= PI_RAD;
        toLong  *= PI_RAD;

        // Rounding can take the cosine just above 1 for the same point, so it is capped at 1.
        return 6371.01 * Math.acos(Math.min(1, Math.sin(fromLat)*Math.sin(toLat) + Math.cos(fromLat)*Math.cos(toLat)*Math.cos(toLong - fromLong)));
    }
}
