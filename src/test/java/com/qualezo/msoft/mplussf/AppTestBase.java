package com.qualezo.msoft.mplussf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.qualezo.msoft.mplussf.Activities.EntryActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Managers.FileManager;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Config.License;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import mplusserver.Server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests begin behind the licence check: the licence model is supplied as a License object (no licence text).
 * Each test gets the back-office server replacement on a free port, reached through the app's settings file
 * (/mplus_1/settings.txt, as the settings screen writes it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String AGENT = "A1";
    protected static final String IMEI = "356938035643809";
    protected Server server;
    protected MockedStatic<Utils> utils;
    protected ActivityController<MainActivity> mainController;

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
        FileManager.createFile("/mplus_1/settings.txt",
                "127.0.0.1;" + server.port() + ";" + AGENT + ";mpls;" + MainActivity.versionCode + "\n", true);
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
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_recieve));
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
}
