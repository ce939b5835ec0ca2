/*
 * Exercises the settings screen: the password prompt on both entry routes, a language change that
 * is saved and reloads the app, the save prompt on back, editing that only a vendor licence
 * unlocks, writing the settings file, and the database reset. The helpers press, type and action
 * each idle the main looper, so dialogs and fragment changes have settled before any assertion.
 * press returns the newest alert after the click, which lets a step go on with the dialog it
 * opened.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.AppTestBase;
import com.qualezo.msoft.mplussf.Fragments.AboutFragment;
import com.qualezo.msoft.mplussf.Fragments.MenuFragment;
import com.qualezo.msoft.mplussf.Fragments.SettingFragment;
import com.qualezo.msoft.mplussf.Managers.FileManager;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Client.Client;
import com.qualezo.msoft.mplussf.Models.Config.License;
import com.qualezo.msoft.mplussf.Models.Product.Product;
import com.qualezo.msoft.mplussf.Models.Product.ProductGroup;
import com.qualezo.msoft.mplussf.R;

import org.junit.Test;
import org.mockito.Mockito;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import mplusserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 settings, J4 settings file, J5 database reset. */
public class SettingsTest extends AppTestBase {

    /**
     * Returns whatever alert is newest after the click, which is the same dialog if the click
     * opened no other.
     */
    private static AlertDialog press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Assumes the newest alert's view is an EditText; the text is set before the positive button
     * is pressed.
     */
    private static AlertDialog type(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        return press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Clicks the options menu item with this id.
     */
    private static void action(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    @Test
    public void passwordGuardsSettingsAndSavedLanguageReloadsTheApp() {
        // The settings password comes from the server's settings, which startMain loads.
        serverSettings().addProperty("settingPassword", "77");
        MainActivity activity = startMain();
        activity.findViewById(R.id.menu_setting_imageView).performClick();
        // A wrong password is refused and the menu fragment stays in place.
        AlertDialog refused = type("7");
        assertEquals(activity.getString(R.string.not_correct_password), shadowOf(refused).getMessage());
        assertTrue(current(activity) instanceof MenuFragment);

        // The drawer route asks for the same password as the menu icon.
        selectInDrawer(activity, R.id.nav_settings);
        type("77");
        assertTrue(current(activity) instanceof SettingFragment);
        // Not the vendor company: a tap on a value opens no editor.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.setting_agent_code_layout).performClick();
        // The newest alert is unchanged, so the tap opened no editor.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.setting_language_layout).performClick();
        // Item 2 of the language list is English, and it is saved as language 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals(activity.getString(R.string.en_lang),
                ((TextView) activity.findViewById(R.id.setting_language_textView)).getText().toString());

        activity.onBackPressed();
        idle();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.save_setting), shadowOf(save).getMessage());
        // Confirming shows the success toast and stores the settings; the stored string holds the
        // password.
        press(save, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, MainActivity.setting.getLanguage());
        assertTrue(PreferenceHelper.getStringPreference(activity, "setting", "").contains("77"));
        // The saved language makes the app reload: the controller now holds a new activity, and
        // the test waits until it shows the menu, with the language kept.
        final MainActivity reloaded = mainController.get();
        assertNotSame(activity, reloaded);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current(reloaded) instanceof MenuFragment;
            }
        });
        assertEquals(2, MainActivity.setting.getLanguage());
    }

    @Test
    public void backAfterLeavingSettingsReturnsToTheMenu() {
        MainActivity activity = startMain();
        selectInDrawer(activity, R.id.nav_settings);
        activity.onBackPressed();
        idle();
        // The negative answer leaves settings without saving and returns to the menu.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(current(activity) instanceof MenuFragment);

        selectInDrawer(activity, R.id.nav_settings);
        selectInDrawer(activity, R.id.nav_about);
        assertTrue(current(activity) instanceof AboutFragment);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.onBackPressed();
        idle();
        // Leaving settings through the drawer to About shows no save prompt later, since the
        // newest alert is unchanged, and back from About goes to the menu.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(current(activity) instanceof MenuFragment);
    }

    @Test
    public void vendorWritesTheSettingsFileAndTheNextStartReadsIt() throws Exception {
        // The stubbed licence makes the app treat the user as the vendor, which unlocks editing of
        // the values.
        utils.when(() -> Utils.GetLicenseModel(Mockito.anyString())).thenReturn(new License("EXAMPLECORP", IMEI));
        // A second server on a free port; A2's full name is changed so that the next start can be
        // shown to read it.
        Server other = Server.start(0);
        try {
            other.store().agent("A2").getAsJsonObject("settings").addProperty("fullName", "Agent Two, second office");
            MainActivity activity = startMain();
            selectInDrawer(activity, R.id.nav_settings);
            activity.findViewById(R.id.setting_port_layout).performClick();
            assertEquals(activity.getString(R.string.port), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            type(String.valueOf(other.port()));
            activity.findViewById(R.id.setting_agent_code_layout).performClick();
            type("A2");
            action(activity, R.id.action_file);
            // Saving the file writes host, port and agent code, followed by further fields, all
            // joined by semicolons.
            assertEquals("127.0.0.1;" + other.port() + ";A2;mpls;221", FileManager.readAllToEnd1("/mplus_1/settings.txt"));

            // The app still holds A1's key when it asks for A2's; it gets it and receives A2's data.
            MainActivity next = startMainWithData();
            assertEquals("Agent Two, second office", next.userNameTextView.getText().toString());
            assertEquals(other.store().issueKey("A2"), PreferenceHelper.getStringPreference(next, "authorizationKey", ""));
            assertEquals(1, Client.count(Client.class, "CODE=?", new String[]{"C004"}));
        } finally {
            // The second server stops even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void resetAfterConfirmingEmptiesTheTablesAndKeepsPreferences() {
        MainActivity activity = startMainWithData();
        assertTrue(Client.count(Client.class) > 0 && Product.count(Product.class) > 0);
        selectInDrawer(activity, R.id.nav_settings);
        // The reset action asks for confirmation first.
        action(activity, R.id.action_reset);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.want_reset_db), shadowOf(confirm).getMessage());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.success_reset), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Client.count(Client.class));
        assertEquals(0, Product.count(Product.class));
        assertEquals(0, ProductGroup.count(ProductGroup.class));
        // The reset empties the data tables but leaves the "setting" and "refSystem" preferences
        // in place.
        assertFalse(PreferenceHelper.getStringPreference(activity, "setting", "").isEmpty());
        assertFalse(PreferenceHelper.getStringPreference(activity, "refSystem", "").isEmpty());
    }
}
