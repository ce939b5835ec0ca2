/*
 * Drives EntryActivity through its start-up with no one at the device. It waits for the activity's
 * permission request and grants every permission. It then handles alert dialogs one at a time: it
 * prints the dialog, fills any text field, presses the positive button, runs the main looper and
 * moves to the next latest dialog.
 */
package com.qualezo.msoft.mplussf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.qualezo.msoft.mplussf.Activities.EntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host: starts the launcher, EntryActivity, in Robolectric as a user would. It grants the permissions
 * the app asks for, types the device id (-Ddevice.id) where the app asks for one, confirms each dialog and prints
 * what the screen shows. Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup();
        EntryActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        System.out.println("[screen] EntryActivity started");
        // The permission request may come after setup returns, so this checks every 100 ms for at
        // most 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (shadow.getLastRequestedPermission() == null && System.currentTimeMillis() < end) Thread.sleep(100);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        int[] grants = new int[request.requestedPermissions.length];
        for (String permission : request.requestedPermissions) System.out.println("[user] grants " + permission);
        // Granting in the shadow application makes later permission checks pass. Calling
        // onRequestPermissionsResult with an all-granted array then lets the activity go on as it
        // would after the user's approval.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        java.util.Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        while (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            show(dialog);
            if (shadowOf(dialog).getView() instanceof EditText) {
                // Without -Ddevice.id, the fixed default is typed, the same number AppTestBase
                // uses as IMEI.
                String id = System.getProperty("device.id", "356938035643809");
                System.out.println("[user] types " + id);
                ((EditText) shadowOf(dialog).getView()).setText(id);
            }
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            System.out.println("[user] presses " + button.getText());
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
            // If the press opened no new dialog, the latest is still this one, so the loop stops
            // instead of pressing it again.
            if (next == dialog) break;
            dialog = next;
        }
        // isFinishing is true once the activity has called finish, which is reported as the app
        // closing.
        System.out.println("[screen] " + (activity.isFinishing() ? "the app has closed" : "EntryActivity stays open"));
    }

    private static void show(AlertDialog dialog) {
        ShadowAlertDialog shadow = shadowOf(dialog);
        // A dialog without a message prints its title only.
        System.out.println("[dialog] " + shadow.getTitle() + (shadow.getMessage() == null ? "" : ": " + shadow.getMessage()));
    }
}
