/*
 * Runs the launcher activity from an empty device, with no licence stored and none downloadable,
 * and follows its dialog chain: permission request, device ID prompt, licence download and
 * failure. start builds the activity and waits, at most ten seconds, for it to request
 * permissions; answer grants or denies them and calls the result callback directly; press clicks a
 * button on the newest alert and returns whatever alert is newest once the looper is idle. Each
 * test checks whether the activity ends up finishing.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.qualezo.msoft.mplussf.Activities.EntryActivity;
import com.qualezo.msoft.mplussf.Managers.FileManager;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher as a user meets it; the licence check stays in force (no licence here, none downloadable). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The device ID that the tests type in or store in the ID file.
     */
    private static final String ID = "356938035643809";

    /**
     * The permission request may come after setup returns, so this polls every 50 ms until it
     * appears or ten seconds pass; on timeout the activity is still returned, and answer then
     * finds no request.
     */
    private EntryActivity start() throws InterruptedException {
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(activity).getLastRequestedPermission() == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        return activity;
    }

    /**
     * Granting also marks the permissions as held by the application, so later checks see them.
     * One result, granted or denied, is filled in for each requested permission.
     */
    private static void answer(EntryActivity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Click first, then drain the looper, so the dialog the click opens is the one returned.
     */
    private static AlertDialog press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void emptyDeviceIdAsksAgainThenFailedLicenceDownloadClosesTheApp() throws Exception {
        EntryActivity activity = start();
        // Before any permission answer, the first start has already stored an opened date and an
        // authorization key and created the config file.
        assertTrue(PreferenceHelper.GetLongPreference(activity, "openedDate", 0) > 0);
        assertEquals("0000000000", PreferenceHelper.getStringPreference(activity, "authorizationKey", ""));
        assertTrue(FileManager.existFile("/mplus_1/config/sys"));
        answer(activity, true);

        AlertDialog idDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the first dialog with no ID stored opens a new dialog with an input field.
        AlertDialog again = press(AlertDialog.BUTTON_POSITIVE);
        assertNotSame(idDialog, again);
        assertTrue(shadowOf(again).getView() instanceof EditText);

        ((EditText) shadowOf(again).getView()).setText("35 693 8035643809");
        // The ID was typed with spaces and is saved without them, so the stored text equals ID.
        AlertDialog download = press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ID, FileManager.readAllToEnd1("/mplus_1/phoneImei.txt"));
        assertEquals(activity.getString(R.string.download_license_file) + " " + ID, shadowOf(download).getMessage());

        // The download fails; the message ends with the ID, the positive button reads demo, and
        // pressing it closes the app without storing a licence.
        AlertDialog failed = press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.cannot_download_license) + "\n" + ID, shadowOf(failed).getMessage());
        assertEquals(activity.getString(R.string.demo), failed.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceHelper.getStringPreference(activity, "license", "").length() > 0);
    }

    @Test
    public void storedDeviceIdGoesStraightToTheLicenceAndCancelClosesTheApp() throws Exception {
        FileManager.createDirectories();
        // With the ID file already written, the start skips the ID prompt and goes straight to the
        // download dialog.
        FileManager.createFile("/mplus_1/phoneImei.txt", ID, true);
        EntryActivity activity = start();
        answer(activity, true);
        assertEquals(activity.getString(R.string.download_license_file) + " " + ID,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // Positive starts the download, and negative on the dialog that follows closes the app.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionWarnsAndAsksAgain() throws Exception {
        EntryActivity activity = start();
        // Denying shows a toast and then a dialog explaining that both permissions are needed.
        answer(activity, false);
        assertEquals("Permission Denied, You cannot access location data and camera.", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to allow access to both the permissions", shadowOf(dialog).getMessage());
        // Built on the activity (a device refuses to show a dialog built on the application context).
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        // After the dialog is confirmed, a new permission request replaces this one and the app
        // stays open.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        press(AlertDialog.BUTTON_POSITIVE);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());
    }
}
