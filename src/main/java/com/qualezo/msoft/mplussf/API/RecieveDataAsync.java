/*
 * Downloads exported data in the background once three gates pass: an active license, no
 * exit-from-system flag, and a system that is not blocked. The task result is the boolean that
 * MainService.getExportedData returns with the flag true. Any failed gate leaves the result false
 * and shows a warning instead. The host must be MainActivity, because onPreExecute casts to it to
 * read userNameTextView and onPostExecute refreshes the name, menu and fragment.
 */
package com.qualezo.msoft.mplussf.API;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Fragments.MenuFragment;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.R;

public class RecieveDataAsync extends AsyncTask<String, Integer, Boolean> {

    ProgressDialog progressDialog;
    private TextView userNameTextView;
    private String _agentCode;
    public Activity _activity;

    public RecieveDataAsync(Activity context, String agentCode) {
        this._activity = context;
        this._agentCode = agentCode;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Stays false unless the download runs and returns true.
        boolean result = false;
        if (MainService.checkLicenseFromServer(_activity)) {
            boolean isExitFromSystem = MainService.getExitSystem(_activity, _agentCode);
            if (!isExitFromSystem) {
                // Runs only for an agent with an active license who has not exited, because it
                // comes after both of those checks.
                boolean isSystemBlocked = InvoiceManager.checkSystemBlocked1(_activity);
                if (!isSystemBlocked)
                    result = MainService.getExportedData(_activity, _agentCode, progressDialog, true);
                else {
                    DialogHelper.showMessageWithButtonAsync(_activity, _activity.getString(R.string.warning), _activity.getString(R.string.system_blocked));
                    progressDialog.dismiss();
                }
            } else
                DialogHelper.showMessageWithButtonAsync(
                        _activity,
                        _activity.getString(R.string.warning),
                        _activity.getString(R.string.you_exit_system),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the host activity once the exit message is acknowledged.
                                _activity.finish();
                            }
                        });
        } else {
            DialogHelper.showMessageWithButtonAsync(_activity, _activity.getString(R.string.warning), _activity.getString(R.string.not_active_license));
            progressDialog.dismiss();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs for every outcome, including failed gates, and takes the name from the stored
        // Configuration.
        userNameTextView.setText(Configuration.Factory(_activity).getFullName());
        if (_activity.getClass() == MainActivity.class) {
            ((MainActivity) _activity).updateNavigationMenuVisibilty();
            // Any exception while switching to the menu fragment is swallowed, so the dialog below
            // is still dismissed.
            try {
                ((MainActivity) _activity).setCurrentFragment(new MenuFragment());
            } catch (Exception ex) {
            }
        }
        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        // Unconditional cast, so starting this task from any other activity throws
        // ClassCastException here.
        userNameTextView = ((MainActivity) _activity).userNameTextView;
        progressDialog = new ProgressDialog(_activity, R.style.MPlusDialogTheme);
        // The message is a fixed literal, not a string resource.
        progressDialog.setMessage("Məlumatlar yüklənir");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(values[0]);
            }
        });
    }
}
