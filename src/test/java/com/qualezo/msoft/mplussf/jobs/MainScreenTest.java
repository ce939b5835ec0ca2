/*
 * Starts MainActivity against the test server from AppTestBase and checks what start-up, exit and
 * the about page show. Server settings are changed before a start to turn modules off or to set a
 * system password. One test starts a second time with the settings file pointing at a closed port
 * and the Configuration singleton cleared, so the screen must fall back on the stored settings.
 * The exit test drives EntryActivity's permission request and then the result that MainActivity
 * returns to it.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Activities.EntryActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.AppTestBase;
import com.qualezo.msoft.mplussf.Fragments.AboutFragment;
import com.qualezo.msoft.mplussf.Fragments.MenuFragment;
import com.qualezo.msoft.mplussf.Managers.FileManager;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 main-screen start-up, J11 exit and J34 about. */
public class MainScreenTest extends AppTestBase {

    /** As after a new process: the configuration is read again from the stored preference. */
    static void forgetConfiguration() throws Exception {
        // Sets the static _instance to null by reflection, so the next Configuration.Factory call
        // has to build the configuration again.
        Field field = Configuration.class.getDeclaredField("_instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void startGetsKeyAndSettingsFromServerAndFillsHeaderAndMenu() {
        // With onMove off, the drawer hides the move item and the MenuFragment disables the move
        // tile, while sale stays enabled.
        serverSettings().getAsJsonObject("enableModules").addProperty("onMove", false);
        MainActivity activity = startMain();
        assertEquals("Agent One", activity.userNameTextView.getText().toString());
        assertEquals("Test Company", activity.companyNameTextView.getText().toString());
        assertEquals(IMEI, activity.imeiTextView.getText().toString());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), activity.apiTextView.getText().toString());
        // The stored authorizationKey must equal the key the server store issues for AGENT, and
        // the stored setting must contain the server's port.
        assertEquals(server.store().issueKey(AGENT), PreferenceHelper.getStringPreference(activity, "authorizationKey", ""));
        assertTrue(PreferenceHelper.getStringPreference(activity, "setting", "").contains("" + server.port()));

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_move).isVisible());
        assertTrue(menu.findItem(R.id.nav_sale).isVisible());
        // The messages item shows its count in brackets, 0 here.
        assertEquals(activity.getString(R.string.messages) + " (0)", menu.findItem(R.id.nav_messages).getTitle().toString());
        assertTrue(current(activity) instanceof MenuFragment);
        assertFalse(activity.findViewById(R.id.menu_move_imageView).isEnabled());
        assertTrue(activity.findViewById(R.id.menu_sale_imageView).isEnabled());
    }

    @Test
    public void wrongSystemPasswordClosesTheScreen() {
        // With a system password set, a dialog asks for it. A wrong entry shows
        // not_correct_password, and the screen finishes only when that warning is closed.
        serverSettings().addProperty("systemPassword", "4321");
        MainActivity activity = startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.system_password), shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText("1111");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.not_correct_password), shadowOf(warning).getMessage());
        assertFalse(activity.isFinishing());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithoutServerKeepsTheSettingsOfTheLastReceive() throws Exception {
        serverSettings().getAsJsonObject("enableModules").addProperty("onCash", false);
        startMainWithData();
        // Binding port 0 gets a free port. Closing it leaves a port nothing listens on, and the
        // settings file then points there.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        writeSettingsFile(closed.getLocalPort());
        // Cleared so that the start below reads the configuration afresh, as a new process would.
        forgetConfiguration();

        MainActivity activity = startMain();
        // Authorization fails with cannot_authorize. Even so, the user name and the hidden cash
        // item still reflect the first start, and the report day limit reads 30.
        assertEquals(activity.getString(R.string.cannot_authorize), lastMessage());
        assertEquals("Agent One", activity.userNameTextView.getText().toString());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_cash).isVisible());
        assertEquals(30, Configuration.Factory(activity).getReportDayLimit());
    }

    @Test
    public void exitFromDrawerClosesMainWithResult5AndThenEntry() throws Exception {
        FileManager.createFile("/mplus_1/phoneImei.txt", IMEI, true);
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        final ShadowActivity shadowEntry = shadowOf(entry);
        // EntryActivity asks for permissions on start. The test waits for that request, grants it
        // and answers with a zero-filled array, where 0 equals PERMISSION_GRANTED for each
        // permission.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowEntry.getLastRequestedPermission() != null;
            }
        });
        ShadowActivity.PermissionsRequest request = shadowEntry.getLastRequestedPermission();
        shadowOf(entry.getApplication()).grantPermissions(request.requestedPermissions);
        entry.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // EntryActivity then starts MainActivity for a result, and that intent is used to build
        // the main screen.
        Intent started = shadowEntry.getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        mainController = Robolectric.buildActivity(MainActivity.class, started).setup();
        final MainActivity main = mainController.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current(main) != null;
            }
        });
        // Exit from the drawer finishes MainActivity with result code 5. Passing that code back to
        // EntryActivity makes it finish too.
        selectInDrawer(main, R.id.nav_exit_system);
        assertTrue(main.isFinishing());
        assertEquals(5, shadowOf(main).getResultCode());
        shadowEntry.receiveResult(started, 5, null);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aboutFromDrawerShowsNameAndVersion() {
        MainActivity activity = startMain();
        selectInDrawer(activity, R.id.nav_about);
        assertTrue(current(activity) instanceof AboutFragment);
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.about_app_name_textView)).getText().toString());
        // Only the end of the version text is checked.
        assertTrue(((TextView) activity.findViewById(R.id.about_version_textView)).getText().toString().endsWith("221"));
    }
}
