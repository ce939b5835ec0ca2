/*
 * Renders the JSON array passed as the "data" extra as a table. The table has a header row built
 * from the first object's keys, one numbered row per object, and a footer with a total for each
 * column. The worker thread only posts back to the UI thread, so parsing and view building run
 * there while the progress dialog is shown. A JSONException stops the build with no message: rows
 * already added stay on screen and no footer is added.
 */
package com.qualezo.msoft.mplussf.Activities;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ReportResultActivity extends AppCompatActivity {
    private TableLayout resultTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_result);

        Bundle extras = getIntent().getExtras();
        final String data = extras.getString("data");

        initiliaze();

        final ProgressDialog progressDialog = ProgressDialog.show(ReportResultActivity.this, getString(R.string.downloading), getString(R.string.system_data_downloading), true);
        progressDialog.setCancelable(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Views may only be touched on the UI thread, so the whole conversion is posted
                // back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        convertDataToTable(data);

                        progressDialog.dismiss();

                    }
                });
            }
        });
        thread.start();

    }

    private void convertDataToTable(String data) {
        try {
            JSONArray source = new JSONArray(data);
            // An empty array adds nothing and leaves the table blank.
            if (source.length() > 0) {

                // Column names come from the first object only, and every row is read by these
                // keys.
                JSONArray headers = source.getJSONObject(0).names();
                // Holds one total per column plus slot 0 under the serial-number column, which is
                // never updated and stays "0".
                String[] footerList = new String[headers.length() + 1];
                for (int i = 0; i < footerList.length; i++) {
                    footerList[i] = "0";
                }

                createTableHeader(headers);

                createTableBody(source, headers, footerList);
            }
        } catch (JSONException ex) {
        }
    }

    /**
     * Adds one row per object, each starting with a running serial number from 1, and adds every
     * cell into footerList.
     */
    private void createTableBody(JSONArray source, JSONArray headers, String[] footerList) throws JSONException {
        int count = 0;
        for (int b = 0; b < source.length(); b++) {
            TableRow row = new TableRow(this);
            row.setBackgroundResource(R.drawable.table_row_background);
            row.setOrientation(LinearLayoutCompat.HORIZONTAL);
            row.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

            count += 1;
            TextView textView = generateTextView(String.valueOf(count),
                    getResources().getColor(R.color.colorPrimary),
                    Gravity.CENTER,
                    Typeface.defaultFromStyle(Typeface.BOLD));
            row.addView(textView);
            for (int a = 0; a < headers.length(); a++) {
                String value = source.getJSONObject(b).getString(headers.get(a).toString());
                textView = generateTextView(value, getResources().getColor(R.color.colorPrimary), Gravity.CENTER, Typeface.defaultFromStyle(Typeface.BOLD));
                row.addView(textView);
                //toplamları standart dışı değerlerde footer da boş gösterecek
                try {
                    // Commas are read as decimal points, so "2,5" followed by "3" sums to 5.5.
                    // Once a value fails to parse the total becomes "", and because "" cannot be
                    // parsed either it stays blank for the remaining rows.
                    footerList[a + 1] = String.valueOf((Float.parseFloat(footerList[a + 1]) + Float.parseFloat(value.replace(",", "."))));
                } catch (Exception e) {
                    footerList[a + 1] = "";
                }
            }

            resultTable.addView(row);
        }

        createTableFooter(footerList);
    }

    private void createTableFooter(String[] footerList) {
        TableRow row = new TableRow(this);
        row.setOrientation(LinearLayoutCompat.HORIZONTAL);
        row.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        // A blank total is shown as an empty cell; any other total is rounded to two places with
        // Utils.Round.
        for (int a = 0; a < footerList.length; a++) {
            String item = String.valueOf(footerList[a]);
            if (!item.equals("")) {
                float result = Float.parseFloat(item);
                item = String.valueOf(Utils.Round(result, 2));
            }
            TextView textView = generateTextView(item, getResources().getColor(R.color.colorRed), Gravity.CENTER_VERTICAL, Typeface.defaultFromStyle(Typeface.BOLD));
            row.addView(textView);
        }

        resultTable.addView(row);
    }

    private void createTableHeader(JSONArray headers) throws JSONException {
        TableRow headerRow = new TableRow(this);
        headerRow.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        headerRow.setOrientation(LinearLayoutCompat.HORIZONTAL);
        headerRow.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        // This extra leading header cell labels the serial-number column that each body row starts
        // with.
        TextView textView = generateTextView("S/No",
                getResources().getColor(R.color.colorWhite),
                getResources().getColor(R.color.colorPrimary),
                Gravity.CENTER,
                Typeface.defaultFromStyle(Typeface.BOLD));
        headerRow.addView(textView);

        for (int a = 0; a < headers.length(); a++) {
            textView = generateTextView(headers.get(a).toString().toUpperCase(),
                    getResources().getColor(R.color.colorWhite),
                    getResources().getColor(R.color.colorPrimary),
                    Gravity.CENTER,
                    Typeface.defaultFromStyle(Typeface.BOLD));
            headerRow.addView(textView);
        }

        resultTable.addView(headerRow);
    }

    /**
     * Used for body and footer cells: an 80-pixel fixed height and 5-pixel padding over the row
     * drawable.
     */
    private TextView generateTextView(String text, int textColor, int gravity, Typeface typeface) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setGravity(gravity);
        textView.setHeight(80);
        textView.setBackgroundResource(R.drawable.table_row_background);
        textView.setTypeface(typeface);
        textView.setPadding(5, 5, 5, 5);

        return textView;
    }

    private TextView generateTextView(String text, int textColor, int backgroundColor, int gravity, Typeface typeface) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setGravity(gravity);
        textView.setHeight(80);
        textView.setBackgroundResource(R.drawable.table_row_background);
        // Setting a color replaces the drawable set on the line above, so header cells show a
        // plain colored background.
        textView.setBackgroundColor(backgroundColor);
        textView.setTypeface(typeface);
        textView.setPadding(5, 5, 5, 5);

        return textView;
    }

    private void initiliaze() {
        resultTable = (TableLayout) findViewById(R.id.report_result_tableLayout);

    }


}
