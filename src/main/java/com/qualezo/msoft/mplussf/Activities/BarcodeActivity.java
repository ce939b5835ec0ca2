/*
 * Empty screen: onCreate only runs the base activity setup and sets no layout or views.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BarcodeActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
