/*
 * Shows one client's statement entries for a date range and opens the lines of a chosen entry. The
 * client code, name and balance come from the launching intent in initiliaze, and the click
 * handlers depend on them. The execute button fetches entries through MainService on a worker
 * thread, then hands them to the UI thread. There, addClientDebt stamps each entry with a running
 * debt before the list adapter is built. Tapping an entry asks for confirmation, fetches its lines
 * and starts ClientExtraLineActivity with the entry, lines and client data as Gson JSON extras.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualezo.msoft.mplussf.API.MainService;
import com.qualezo.msoft.mplussf.Adapters.ClientExtraAdapter;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Client.ClientExtra;
import com.qualezo.msoft.mplussf.Models.Client.ClientExtraLine;
import com.qualezo.msoft.mplussf.R;

import java.util.Calendar;
import java.util.List;

public class ClientExtraActivity extends AppCompatActivity {

    private Button executeBtn;
    private TextView date1TextView;
    private TextView date2TextView;
    private TextView infoTextView;

    /**
     * Range bounds in yyyy-MM-dd form, the form sent to MainService; the text views show the same
     * dates as dd.MM.yyyy.
     */
    private String date1;
    private String date2;

    private ListView extrasListView;

    private String clientCode;
    private String clientName;
    /**
     * Read with Bundle.getFloat, so it is 0 when the extra is absent. It seeds the running debt in
     * addClientDebt.
     */
    private float clientLocBalance;

    private DatePickerDialog datePickerDialog;
    /**
     * One DatePickerDialog serves both dates; the label listeners set this flag before showing it,
     * and onDateSet writes date1 when it is true and date2 otherwise.
     */
    private boolean date1Selected = false;

    /**
     * Set on the UI thread with each new adapter and read by the item click handler. Positions in
     * the list view index into this same list, because the adapter is built from it.
     */
    private List<ClientExtra> clientExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_extra);
        initiliaze();

        executeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is fetched, and no message is shown, unless both range strings are
                // non-empty. The order of the two dates is not checked here.
                if (!Utils.stringIsNullOrEmpty(date1) && !Utils.stringIsNullOrEmpty(date2)) {

                    final ProgressDialog progressDialog =
                            ProgressDialog.show(ClientExtraActivity.this,
                                    getString(R.string.downloading),
                                    getString(R.string.system_data_downloading),
                                    true);
                    // Only the worker thread dismisses the dialog, so the user cannot close it
                    // while the fetch runs.
                    progressDialog.setCancelable(false);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The fetch runs off the UI thread and reads date1 and date2 as they
                            // are at this moment.
                            final List<ClientExtra> result = MainService.getClientExtras(ClientExtraActivity.this, clientCode, date1, date2);
                            // On a null result the list view keeps its previous adapter and
                            // clientExtras its list. The progress dialog is still dismissed below.
                            if (result != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        clientExtras = result;
                                        // addClientDebt changes the ClientExtra objects in
                                        // clientExtras in place. The debt values therefore travel
                                        // with an entry when it is later serialized for the line
                                        // screen.
                                        ClientExtraAdapter adapter = new ClientExtraAdapter(ClientExtraActivity.this, addClientDebt(clientExtras), 0);
                                        extrasListView.setAdapter(adapter);
                                    }
                                });
                            }
                            progressDialog.dismiss();
                        }
                    });
                    thread.start();
                }
            }
        });

        extrasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                android.app.AlertDialog.Builder dialog = DialogHelper.getAlertDialogWithListener(
                        ClientExtraActivity.this,
                        getString(R.string.warning),
                        getString(R.string.do_you_want_open_invoice),
                        false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final ProgressDialog progressDialog =
                                        ProgressDialog.show(ClientExtraActivity.this,
                                                getString(R.string.downloading),
                                                getString(R.string.system_data_downloading),
                                                true);
                                progressDialog.setCancelable(false);
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The worker thread uses the position captured by the
                                        // click. It indexes clientExtras, which the current
                                        // adapter was built from.
                                        List<ClientExtraLine> result = MainService.getClientExtraLines(ClientExtraActivity.this, clientExtras.get(position).getId());
                                        // A null or empty line list opens nothing; the progress
                                        // dialog just closes, with no message.
                                        if (result != null && result.size() > 0) {
                                            // Intent extras carry strings here, so the entry and
                                            // its lines go as JSON. ClientExtraLineActivity parses
                                            // them back into the same model types.
                                            Gson gson = new Gson();
                                            String extraLinesJson = gson.toJson(result);

                                            ClientExtra extra = clientExtras.get(position);
                                            String extraJson = gson.toJson(extra);


                                            Intent intent = new Intent(ClientExtraActivity.this, ClientExtraLineActivity.class);
                                            intent.putExtra("clientExtraLines", extraLinesJson);
                                            intent.putExtra("clientExtra", extraJson);
                                            intent.putExtra("clientCode", clientCode);
                                            intent.putExtra("clientName", clientName);
                                            // Sent as a String, unlike the float this activity
                                            // received; the line screen reads it with getString
                                            // and a default of "0".
                                            intent.putExtra("clientLocBalance", String.valueOf(clientLocBalance));
                                            startActivity(intent);
                                        }
                                        progressDialog.dismiss();
                                    }
                                });
                                thread.start();
                            }
                        });
                dialog.show();
            }
        });
    }

    /**
     * Gives each entry the balance as it stands after that entry, assuming the list runs in time
     * order. The totals are summed and subtracted from the balance, then added back one by one.
     * Example: balance 100 with totals 30 and 20 gives a sum of 50 and a start of 50. The first
     * entry gets 80 and the second 100, so the last entry always shows the balance. Every value
     * goes through Utils.Round(…, 4).
     */
    private List<ClientExtra> addClientDebt(List<ClientExtra> clientExtras) {
        float totalSum = 0;
        for (ClientExtra extra : clientExtras) {
            totalSum += Utils.Round(extra.getTotal(), 4);
        }
        // This start value is the balance before the first listed entry; the loop below rebuilds
        // the balance from it.
        float debt = Utils.Round(clientLocBalance, 4) - totalSum;
        for (ClientExtra extra : clientExtras) {
            debt+=Utils.Round(extra.getTotal(),4);
            extra.setClientDebt(Utils.Round(debt,4));
        }
        return clientExtras;
    }

    /**
     * Default range: date1 is today offset by -1 through Utils.addValuesToDate, and date2 is
     * today. The storage strings and the display texts come from separate calls, one format each.
     */
    private void setDateFields() {
        date1 = Utils.addValuesToDate("yyyy-MM-dd",-1);
        date2 = Utils.getCurrentDateAsFormat("yyyy-MM-dd");


        date1TextView.setText(Utils.addValuesToDate("dd.MM.yyyy",-1));
        date2TextView.setText(Utils.getCurrentDateAsFormat("dd.MM.yyyy"));
    }

    /**
     * getExtras must not be null. ClientInfoActivity supplies clientCode, clientName and
     * clientLocBalance.
     */
    private void initiliaze() {
        Bundle bundle = getIntent().getExtras();
        clientCode = bundle.getString("clientCode");
        clientName = bundle.getString("clientName");
        clientLocBalance = bundle.getFloat("clientLocBalance");

        date1TextView = (TextView) findViewById(R.id.clientExtra_date1);
        date2TextView = (TextView) findViewById(R.id.clientExtra_date2);
        executeBtn = (Button) findViewById(R.id.clientExtra_execute);
        extrasListView = (ListView) findViewById(R.id.clientExtra_listView);
        infoTextView = (TextView) findViewById(R.id.clientExtra_info);

        date1TextView.setOnClickListener(date1Listener);
        date2TextView.setOnClickListener(date2Listener);

        // The dialog is created before any label can be tapped, and the date fields are filled
        // before the first fetch can read them.
        setDatePicketDialog();
        setDateFields();


        // Shows the name, the received balance as Float text, and the currency string from Utils.
        infoTextView.setText(clientName + "  " + String.valueOf(clientLocBalance) + " " + Utils.getCurrencyAsString(getApplicationContext()));

    }

    private void setDatePicketDialog() {
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                // DatePicker months are zero-based, so 1 is added. Month index 2 with day 5
                // becomes month "03" and day "05", giving "…-03-05" for storage and "05.03.…" for
                // display.
                int mon = monthOfYear + 1;
                String day = String.valueOf(dayOfMonth);
                String month = String.valueOf(mon);
                if (mon < 10) {
                    month = "0" + month;
                }
                if (dayOfMonth < 10) {
                    day = "0" + day;
                }
                if (date1Selected) {
                    date1 = String.valueOf(year) + "-" + month + "-" + day;
                    date1TextView.setText(day + "." + month + "." + String.valueOf(year));
                } else {
                    date2 = String.valueOf(year) + "-" + month + "-" + day;
                    date2TextView.setText(day + "." + month + "." + String.valueOf(year));
                }

            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Field initializers run before onCreate, so this listener exists when initiliaze attaches it.
     */
    View.OnClickListener date1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            date1Selected = true;
            datePickerDialog.show();
        }
    };

    View.OnClickListener date2Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            date1Selected = false;
            datePickerDialog.show();
        }
    };
}
