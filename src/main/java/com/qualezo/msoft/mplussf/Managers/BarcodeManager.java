/*
 * Starts an external barcode scanner through an implicit intent and reads the scanned text back
 * from the result intent. The request uses Tags.BARCODE_READER_TAG, so the activity's
 * onActivityResult must match that code before handing the intent to getBarcode.
 */
package com.qualezo.msoft.mplussf.Managers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class BarcodeManager {
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    public static void openBarcodeScaner(Activity activity) {

        try {
            Intent intent = new Intent();
            intent.setAction(ACTION_SCAN);
            // When no installed app handles the scan action, the ActivityNotFoundException is
            // swallowed and nothing opens.
            activity.startActivityForResult(intent, Tags.BARCODE_READER_TAG);

        } catch (ActivityNotFoundException ane) {
        }
    }

    public static String getBarcode(Activity activity, Intent intent) {
        // getStringExtra returns null when the intent carries no SCAN_RESULT extra.
        String contents = intent.getStringExtra("SCAN_RESULT");
        return contents;
    }
}
