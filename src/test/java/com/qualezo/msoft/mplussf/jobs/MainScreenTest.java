package com.qualezo.msoft.mplussf.jobs;

import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.AppTestBase;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.R;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MainScreenTest extends AppTestBase {

    @Test
    public void startGetsKeyAndSettingsFromServerAndFillsHeader() {
        MainActivity activity = startMain();
        assertEquals("Test Company", activity.companyNameTextView.getText().toString());
        assertEquals(IMEI, activity.imeiTextView.getText().toString());
        assertFalse(PreferenceHelper.getStringPreference(activity, "authorizationKey", "").equals("0000000000"));
    }

    @Test
    public void receiveFillsTables() {
        startMainWithData();
        org.junit.Assert.assertTrue(com.qualezo.msoft.mplussf.Models.Client.Client.count(com.qualezo.msoft.mplussf.Models.Client.Client.class) > 0);
    }
}
