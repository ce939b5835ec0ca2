/*
 * Collects the inputs a chosen report needs, sends them to the server and opens
 * ReportResultActivity with the reply. onCreate loads the saved report list from preferences and
 * picks the report named by the "reportName" extra. It then enables only the controls that
 * report's parameters name. Dates come from one shared DatePickerDialog, the client comes back
 * from SimpleClientActivity through onActivityResult, and agents come from a multi-select spinner
 * filled from Configuration. On execute, each listed parameter is copied into a ReportModel under
 * an "@"-prefixed key and checked. The request then runs on a background thread while a
 * non-cancelable progress dialog is shown.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.qualezo.msoft.mplussf.API.MainService;
import com.qualezo.msoft.mplussf.Managers.DialogHelper;
import com.qualezo.msoft.mplussf.Managers.MultiSpinner;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Managers.Tags;
import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Config.Configuration;
import com.qualezo.msoft.mplussf.Models.Report;
import com.qualezo.msoft.mplussf.Models.ReportModel;
import com.qualezo.msoft.mplussf.R;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportParameterActivity extends AppCompatActivity {

    /**
     * The date and client text views only display the chosen value; the values sent to the server
     * are kept in the fields below.
     */
    private TextView date1TextView;
    private TextView date2TextView;
    private TextView clientCodeTextView;
    private TextView productCodeTextView;
    private Button reportExecuteButton;
    private MultiSpinner agentSpinner;

    /**
     * Set only from the SimpleClientActivity result and null until a client is picked, while the
     * text view shows the client's name instead.
     */
    private String clientCode;
    /**
     * Both dates are stored as yyyyMMdd strings for the request and stay null until picked; the
     * text views show them as dd.MM.yyyy.
     */
    private String date1;
    private String date2;
    private List<String> otherAgentList;
    private String otherAgents;
    /**
     * Written by the worker thread started on execute, then passed on to the result activity.
     */
    String data = "";

    /**
     * One dialog serves both date fields; date1Selected tells its callback which one to fill.
     */
    private DatePickerDialog datePickerDialog;

    private List<Report> reports;
    private Report report;

    private Configuration configuration;

    /**
     * Builds the request from the current inputs and validates it before any network call starts.
     */
    View.OnClickListener reportExecuteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ReportModel reportModel = new ReportModel();
            // The agent code always comes from MainActivity's shared settings, whatever parameters
            // the report lists.
            reportModel.setAgentCode(MainActivity.setting.getAgentCode());

            final List<String> parameters = report.GetParameters();
            // A name that matches none of the checks below adds nothing, so a report listing only
            // such names ends up with an empty model.
            for (String item : parameters) {
                if (item.equals("clientCode")) {
                    reportModel.AddItem("@clientCode", clientCode);
                }
                if (item.equals("otherAgents")) {
                    // The spinner's selection text becomes a quoted list body: "A, B" loses its
                    // spaces to become "A,B", and then becomes "A','B".
                    String agents = agentSpinner.getSelectedItem().toString();
                    agents = agents.replace(" ", "");
                    agents = agents.replace(",", "\',\'");
                    reportModel.AddItem("@otherAgents", agents);
                }
                if (item.equals("productCode")) {
                    // The product code is read from the text view's current text rather than from
                    // a field.
                    reportModel.AddItem("@productCode", productCodeTextView.getText().toString());
                }
                if (item.equals("date1")) {
                    reportModel.AddItem("@date1", date1);
                }
                if (item.equals("date2")) {
                    reportModel.AddItem("@date2", date2);
                }

                if (item.equals("agentCode")) {
                    String agentCode = MainActivity.setting.getAgentCode();
                    reportModel.AddItem("@agentCode", agentCode);
                }
            }

            // Passes when the report has no parameters, or when it has some and at least one value
            // was added. Otherwise the same empty-value warning as below is shown.
            if (reportModel.getParameterValues().size() > 0 && report.GetParameters().size() > 0 ||
                    report.GetParameters().size() == 0) {
                reportModel.setName(report.getName());
                // A field never filled (clientCode, date1 and date2 start null) is added as it is,
                // and this check decides whether the request may go out.
                if (!reportModel.HasNullValue()) {

                    final ProgressDialog progressDialog = ProgressDialog.show(ReportParameterActivity.this, getString(R.string.downloading), getString(R.string.system_data_downloading), true);
                    // Not cancelable, so the user cannot leave the dialog while the request runs.
                    progressDialog.setCancelable(false);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A blocking call, which is why it runs off the UI thread; the reply
                            // is kept in data.
                            data = MainService.getReports(ReportParameterActivity.this, reportModel, null);

                            progressDialog.dismiss();
                            // A null or empty reply is treated as a failed connection; any other
                            // reply is handed to ReportResultActivity as the "data" extra.
                            if (!Utils.stringIsNullOrEmpty(data)) {
                                Intent intent = new Intent(ReportParameterActivity.this, ReportResultActivity.class);
                                intent.putExtra("data", data);
                                startActivity(intent);
                            } else {
                                DialogHelper.showMessageWithButtonAsync(ReportParameterActivity.this, getString(R.string.warning), getString(R.string.cannot_connect_server));
                            }
                        }
                    });
                    thread.start();
                } else {
                    DialogHelper.showMessageWithButton(ReportParameterActivity.this, getString(R.string.warning), getString(R.string.parameter_value_cannot_be_empty));
                }
            } else {
                DialogHelper.showMessageWithButton(ReportParameterActivity.this, getString(R.string.warning), getString(R.string.parameter_value_cannot_be_empty));
            }
        }
    };

    private boolean date1Selected = false;

    View.OnClickListener date1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Marks the first date as the target before the shared dialog opens; the second-date
            // listener clears the flag.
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


    View.OnClickListener clientCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ReportParameterActivity.this, SimpleClientActivity.class);
            // The client list returns its pick with Tags.CLIENT_ACTIVITY_TAG as the result code,
            // which onActivityResult checks.
            startActivityForResult(intent, Tags.CLIENT_ACTIVITY_TAG);
        }
    };

    View.OnClickListener productCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_parameter);
        // initiliaze must run first because it loads configuration, which is read later in this
        // method and by the date check.
        initiliaze();
        refreshData();

        // Requires a "reportName" extra; getReport returns null when no saved report has that
        // name.
        String reportName = getIntent().getExtras().getString("reportName");

        report = getReport(reportName);

        enableControls(report.GetParameters());
        setDatePicketDialog();
        // The spinner is filled from the configured agent list. Its listener does nothing because
        // the selection is read only when the report is executed.
        otherAgentList = configuration.getOtherAgents();
        agentSpinner.setItems(otherAgentList, getString(R.string.agent), new MultiSpinner.MultiSpinnerListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
            }
        });
    }

    /**
     * Loads configuration, binds the views and attaches every listener; called once from onCreate.
     */
    private void initiliaze() {
        configuration = Configuration.Factory(getApplicationContext());
        date1TextView = (TextView) findViewById(R.id.report_param_date1_textView);
        date2TextView = (TextView) findViewById(R.id.report_param_date2_textView);
        clientCodeTextView = (TextView) findViewById(R.id.report_param_clientCode_textView);
        productCodeTextView = (TextView) findViewById(R.id.report_param_productCode_textView);
        reportExecuteButton = (Button) findViewById(R.id.report_execute_button);
        agentSpinner = (MultiSpinner) findViewById(R.id.report_param_otherAgents_spinner);

        date1TextView.setOnClickListener(date1Listener);
        date2TextView.setOnClickListener(date2Listener);
        clientCodeTextView.setOnClickListener(clientCodeListener);
        productCodeTextView.setOnClickListener(productCodeListener);

        reportExecuteButton.setOnClickListener(reportExecuteListener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches on the result code, not the request code, because SimpleClientActivity sets
        // Tags.CLIENT_ACTIVITY_TAG as its result. The client code goes into the request and the
        // client name onto the screen.
        if (resultCode == Tags.CLIENT_ACTIVITY_TAG) {
            Bundle bundle = data.getExtras();

            clientCode = bundle.getString("clientCode");
            String clientName = bundle.getString("clientName");

            clientCodeTextView.setText(clientName);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when the picked date plus the configured day limit still falls before
     * Utils.GetCurrentDate(), meaning the date is too far back. With a limit of 30, a date 31 days
     * back plus 30 lands one day before today, so it is rejected.
     */
    private boolean checkReportLimitDay(int year, int month, int dayOfMonth) {
        Calendar newCalendar = Calendar.getInstance();
        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, which
        // matches what the date picker hands over.
        newCalendar.setTime(new Date(year - 1900, month, dayOfMonth));
        int limitDay = configuration.getReportDayLimit();
        newCalendar.add(Calendar.DATE, limitDay);
        Date addedDate = newCalendar.getTime();
        return addedDate.before(Utils.GetCurrentDate());
    }

    private void setDatePicketDialog() {
        // The dialog opens on today's date.
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // A rejected date shows the limit message, with @date replaced by the day limit,
                // and leaves both date fields unchanged.
                if (checkReportLimitDay(year, monthOfYear, dayOfMonth)) {
                    DialogHelper.showMessageWithButtonAsync(ReportParameterActivity.this,
                            getString(R.string.warning),
                            getString(R.string.report_limit_day_message).replace("@date", String.valueOf(configuration.getReportDayLimit())));
                } else {
                    // The picker's month is zero-based, so one is added, and both parts are padded
                    // to two digits. Month index 2 with day 7 becomes "03" and "07", stored as the
                    // year followed by 0307 and shown as 07.03 followed by the year.
                    monthOfYear += 1;
                    String day = String.valueOf(dayOfMonth);
                    String month = String.valueOf(monthOfYear);
                    if (monthOfYear < 10) {
                        month = "0".concat(month);
                    }
                    if (dayOfMonth < 10) {
                        day = "0".concat(day);
                    }
                    if (date1Selected) {
                        date1 = String.valueOf(year).concat(month).concat(day);
                        date1TextView.setText(day.concat(".").concat(month).concat(".").concat(String.valueOf(year)));
                    } else {
                        date2 = String.valueOf(year).concat(month).concat(day);
                        date2TextView.setText(day.concat(".").concat(month).concat(".").concat(String.valueOf(year)));
                    }
                }
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Only enables controls and darkens their hint text; a control whose name is not in the list
     * keeps whatever state the layout gives it.
     */
    private void enableControls(List<String> parameters) {
        for (int a = 0; a < parameters.size(); a++) {
            switch (parameters.get(a)) {
                case "clientCode":
                    clientCodeTextView.setHintTextColor(getResources().getColor(R.color.colorBlack));
                    clientCodeTextView.setEnabled(true);

                    break;
                case "otherAgents":
                    agentSpinner.setEnabled(true);

                    break;
                case "productCode":
                    productCodeTextView.setHintTextColor(getResources().getColor(R.color.colorBlack));
                    productCodeTextView.setEnabled(true);

                    break;
                case "date1":
                    date1TextView.setHintTextColor(getResources().getColor(R.color.colorBlack));
                    date1TextView.setEnabled(true);

                    break;
                case "date2":
                    date2TextView.setHintTextColor(getResources().getColor(R.color.colorBlack));
                    date2TextView.setEnabled(true);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the report list saved as JSON under the "reports" preference; the TypeToken keeps the
     * generic List<Report> type for Gson.
     */
    private void refreshData() {
        String jsonData = PreferenceHelper.getStringPreference(this, "reports", "");
        Gson gson = new Gson();

        Type type = new TypeToken<List<Report>>() {
        }.getType();

        reports = gson.fromJson(jsonData, type);
    }

    /**
     * Linear search by exact name that returns the first match, or null when none matches.
     */
    private Report getReport(String reportName) {
        for (Report report : reports) {
            if (report.getName().equals(reportName)) {
                return report;
            }
        }

        return null;
    }

}
