/*
 * Uploads all pending data in the background and downloads only when asked to. After checking for
 * pending multi-select invoices, an active license and no exit flag, it adjusts the time zone and
 * sends question answers and each document type through MainService. It pauses after each upload
 * and then calls the repositories' doReadOnlyAll methods. Exported data is fetched with the flag
 * false only when the configuration enables minimized refresh. The task always returns true, and
 * onPostExecute always shows MenuFragment, which is why the host is typed as MainActivity.
 */
package com.qualezo.msoft.mplussf.API;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Fragments.MenuFragment;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.InvoiceManager;
import com.qualezo.msoft.mplussf.Managers.TimeZoneHelper;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.R;
import com.qualezo.msoft.mplussf.Repositories.CashRepository;
import com.qualezo.msoft.mplussf.Repositories.InvoiceRepository;

public class SendDataAsync extends AsyncTask<String, Integer, Boolean> {

    ProgressDialog progressDialog;
    private String _agentCode;
    public MainActivity _activity;

    public SendDataAsync(Activity context, String agentCode) {
        // This cast throws ClassCastException for any other activity, so the task works only with
        // MainActivity.
        this._activity = (MainActivity) context;
        this._agentCode = agentCode;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // A pending multi-select invoice stops everything before any license or network call.
        if (!InvoiceManager.hasMultiSelectInvoice()) {
            if (MainService.checkLicenseFromServer(_activity)) {
                boolean isExitFromSystem = MainService.getExitSystem(_activity, _agentCode);
                if (!isExitFromSystem) {
                    // The time zone is adjusted before the first upload.
                    TimeZoneHelper.changeTimeZone(_activity);
                    //--------invoice table operations-------
                    InvoiceRepository invoiceRepository = new InvoiceRepository();
                    CashRepository cashRepository = new CashRepository();
                    //------------other data------------------
                    MainService.sendQuestionAnswer(_activity, _agentCode, progressDialog);
                    // A 200 ms pause follows each of the eight uploads, which adds 1600 ms. With
                    // the 500 ms pause below, the fixed waits total 2.1 s.
                    Sleep(200);
                    //-------------send cash---------
                    MainService.sendCashDocuments(_activity, _agentCode, progressDialog);
                    Sleep(200);
                    //-------------send arrival---------
                    MainService.sendArrivalDocuments(_activity, _agentCode, progressDialog);
                    Sleep(200);
                    //-------------send order items---------
                    MainService.sendOrderDocuments(_activity, _agentCode, progressDialog);
                    Sleep(200);
                    //-------------send sale------
                    MainService.sendSaleDocuments(_activity, _agentCode, progressDialog);
                    Sleep(200);
                    //-------------send move------
                    MainService.sendMoveDocuments(_activity, _agentCode, progressDialog);
                    Sleep(200);
                    //-------------send visit----
                    MainService.sendVisitDocuments(_activity, _agentCode, progressDialog);
                    Sleep(200);
                    //-------------send counting----
                    MainService.sendCountingDocuments(_activity, _agentCode, progressDialog);
                    Sleep(200);
                    //-------------read only false-------------
                    invoiceRepository.doReadOnlyAllInvoices(progressDialog);
                    invoiceRepository.doReadOnlyAllQuestions(progressDialog);
                    cashRepository.doReadOnlyAllCash();
                    // Fixed pause after the read-only steps and before the optional download.
                    Sleep(500);
                    //------------get exported data-------------
                    if(Configuration.Factory(_activity).isMinimizeRefresh()){
                        MainService.getExportedData(_activity, _agentCode, progressDialog, false);
                    }
                } else
                    DialogHelper.showMessageWithButtonAsync(_activity, _activity.getString(R.string.warning), _activity.getString(R.string.you_exit_system), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closes MainActivity when the user acknowledges the exit message.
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
        // Returned from every branch, including failed checks.
        return true;
    }

    private void Sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (Exception ic) {
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs for every outcome, so the menu fragment is shown even after a warning.
        _activity.setCurrentFragment(new MenuFragment());
        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before doInBackground starts, because the background steps
        // dismiss this same dialog and pass it to MainService.
        progressDialog = new ProgressDialog(_activity, R.style.MPlusDialogTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(_activity.getString(R.string.please_wait));
        progressDialog.setTitle(_activity.getString(R.string.data_sending));
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        // Only the first progress value is applied to the dialog.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(values[0]);
            }
        });
    }
}
