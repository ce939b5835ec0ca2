/*
 * Runs the full two-way sync in the background. It first confirms there is no pending multi-select
 * invoice, an active license and no exit flag. It then adjusts the time zone, uploads question
 * answers and every document type through MainService, calls the repositories' doReadOnlyAll
 * methods, and downloads exported data unless the system is blocked. isSuccess holds the download
 * result and is also the task result. onPreExecute creates the shared progress dialog first, and
 * onPostExecute dismisses it and either runs postExecuteCallBack or does the default navigation.
 */
package com.qualezo.msoft.mplussf.API;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Activities.CashActivity;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Fragments.MenuFragment;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.TimeZoneHelper;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.CashRepository;
import com.qualezo.msoft.mplussf.Repositories.InvoiceRepository;

public class RefreshDataAsync extends AsyncTask<String, Integer, Boolean> {

    ProgressDialog progressDialog;
    private TextView userNameTextView;
    private String _agentCode;
    public Activity _activity;
    /**
     * Optional. When it is set before onPostExecute runs, it replaces the default navigation and
     * finish and runs after the dialog is dismissed.
     */
    public IPostExecuteCallBack postExecuteCallBack;
    /**
     * Reset to false at the start of each run and set true only by a successful export download.
     * It is public so callers can read it after the task completes.
     */
    public boolean isSuccess;

    public RefreshDataAsync(Activity context, String agentCode) {
        this._activity = context;
        this._agentCode = agentCode;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        isSuccess = false;
        // A pending multi-select invoice stops the whole sync before any network call.
        if (!InvoiceManager.hasMultiSelectInvoice()) {
            if (MainService.checkLicenseFromServer(_activity)) {
                boolean isExitFromSystem = MainService.getExitSystem(_activity, _agentCode);
                if (!isExitFromSystem) {
                    // The time zone is adjusted before any upload.
                    TimeZoneHelper.changeTimeZone(_activity);
                    //--------invoice table operations-------
                    InvoiceRepository invoiceRepository = new InvoiceRepository();
                    //--------cash table operations-------
                    CashRepository cashRepository = new CashRepository();
                    //------------other data------------------
                    MainService.sendQuestionAnswer(_activity, _agentCode, progressDialog);
                    //-------------send cash---------
                    MainService.sendCashDocuments(_activity, _agentCode, progressDialog);
                    //-------------send arrival---------
                    MainService.sendArrivalDocuments(_activity, _agentCode, progressDialog);
                    //-------------send order items---------
                    MainService.sendOrderDocuments(_activity, _agentCode, progressDialog);
                    //-------------send sale------
                    MainService.sendSaleDocuments(_activity, _agentCode, progressDialog);
                    //-------------send move------
                    MainService.sendMoveDocuments(_activity, _agentCode, progressDialog);
                    //-------------send visit----
                    MainService.sendVisitDocuments(_activity, _agentCode, progressDialog);
                    //-------------send counting----
                    MainService.sendCountingDocuments(_activity, _agentCode, progressDialog);
                    //-------------read only false-------------
                    invoiceRepository.doReadOnlyAllInvoices(progressDialog);
                    // Question records go through the same read-only step, matching the extra
                    // question-answer upload above.
                    invoiceRepository.doReadOnlyAllQuestions(progressDialog);
                    cashRepository.doReadOnlyAllCash();
                    // Fixed 500 ms pause before the blocked check and the download.
                    Sleep(500);
                    // A blocked system skips only the download, because all uploads and read-only
                    // steps above have already run.
                    boolean isSystemBlocked = InvoiceManager.checkSystemBlocked1(_activity);
                    if (!isSystemBlocked) {
                        //------------get exported data-------------
                        isSuccess = MainService.getExportedData(_activity, _agentCode, progressDialog, true);
                    } else {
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
                                    _activity.finish();
                                }
                            });
            } else {
                DialogHelper.showMessageWithButtonAsync(_activity, _activity.getString(R.string.warning), _activity.getString(R.string.not_active_license));
                progressDialog.dismiss();
            }
        } else {
            DialogHelper.showMessageWithButtonAsync(_activity, _activity.getString(R.string.warning), _activity.getString(R.string.invoice_without_gifts));
            progressDialog.dismiss();
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (_activity.getClass() == MainActivity.class) {
            // The default UI refresh runs only when no callback was supplied. userNameTextView is
            // non-null here because onPreExecute set it for MainActivity.
            if (postExecuteCallBack == null) {
                userNameTextView.setText(Configuration.Factory(_activity).getFullName());
                ((MainActivity) _activity).updateNavigationMenuVisibilty();
                ((MainActivity) _activity).setCurrentFragment(new MenuFragment());
            }
        } else {
            if (_activity.getClass() == CashActivity.class) {
                // The result code is set even when a callback is present, so the caller receives
                // it whenever the activity later finishes.
                _activity.setResult(Tags.CASH_ACTIVITY_TAG);
            }
            if (postExecuteCallBack == null) {
                // With a callback, a non-main activity stays open and the callback decides what
                // happens next.
                _activity.finish();
            }
        }
        progressDialog.dismiss();
        // The callback runs last, after the dialog is dismissed, on the UI thread.
        if (postExecuteCallBack != null) {
            postExecuteCallBack.execute();
        }
    }

    /**
     * Blocks the background thread for the given milliseconds and ignores interruption.
     */
    private void Sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (Exception ic) {
        }
    }

    @Override
    protected void onPreExecute() {
        if (_activity.getClass() == MainActivity.class)
            userNameTextView = ((MainActivity) _activity).userNameTextView;
        progressDialog = new ProgressDialog(_activity, R.style.MPlusDialogTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        // The title shows the sending text and the message asks the user to wait, unlike the other
        // tasks, which use only a message.
        progressDialog.setTitle(_activity.getString(R.string.data_sending));
        progressDialog.setMessage(_activity.getString(R.string.please_wait));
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

    /**
     * Single-method hook that onPostExecute runs instead of the default navigation.
     */
    public interface IPostExecuteCallBack {
        void execute();
    }
}
