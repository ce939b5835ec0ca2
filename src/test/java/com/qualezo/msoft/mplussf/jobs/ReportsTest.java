/*
 * Drives the report screens end to end against the local server replacement: sales are seeded into
 * the server's store, a report is opened from the drawer list, its parameters are filled in and
 * the result table is read cell by cell. openReport and execute bracket each scenario, and
 * pickDate sets dates relative to today so that sales stamped with the current time fall inside
 * the chosen range. execute does not assume the result screen opens at once; it polls until the
 * parameter activity has started another activity, then takes that one as the result screen. The
 * last test also points the app's settings at a closed port to reach the connection-failure
 * message.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.qualezo.msoft.mplussf.API.ApiDestination;
import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Activities.ReportParameterActivity;
import com.qualezo.msoft.mplussf.Activities.ReportResultActivity;
import com.qualezo.msoft.mplussf.Activities.SimpleClientActivity;
import com.qualezo.msoft.mplussf.AppTestBase;
import com.qualezo.msoft.mplussf.Managers.MultiSpinner;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32: reports from the drawer, their parameters, the server's computation and the result table. */
public class ReportsTest extends AppTestBase {

    /**
     * The click goes through the adapter's own row view, so the list's item listener runs as it
     * would on a tap; row is the report's position in that list. idle() drains the main looper
     * before the started intent is opened as the parameter screen.
     */
    private ReportParameterActivity openReport(MainActivity activity, int row) {
        selectInDrawer(activity, R.id.nav_reports);
        ListView list = (ListView) activity.findViewById(R.id.reports_listView);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        return openStarted(activity, ReportParameterActivity.class);
    }

    /**
     * Clicking the field opens its date dialog; Calendar.add rolls across month and year ends, so
     * five days before the 3rd lands in the previous month. Calendar.MONTH is zero-based, which is
     * also what updateDate expects. The positive button confirms, and idle() lets the field
     * update.
     */
    private static void pickDate(ReportParameterActivity activity, int id, int daysAgo) {
        activity.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * For runs that validation should stop, where the outcome is only the message shown and no
     * result screen opens.
     */
    private static String warningAfterExecute(ReportParameterActivity activity) {
        activity.findViewById(R.id.report_execute_button).performClick();
        return lastMessage();
    }

    /** Runs the report and returns the result screen's table. */
    private TableLayout execute(ReportParameterActivity activity) {
        activity.findViewById(R.id.report_execute_button).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        // Polls until a started activity is recorded; peek leaves it in place, so openStarted can
        // still take it below.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        ReportResultActivity result = openStarted(activity, ReportResultActivity.class);
        return (TableLayout) result.findViewById(R.id.report_result_tableLayout);
    }

    /**
     * Row 0 of the table is its header, so data rows start at index 1.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    /**
     * Builds one invoice with one line, giving its guid, client code, date, product, amount and
     * price. The doubles are joined in with Java's toString, so an amount of 2 is written as 2.0.
     */
    private static JsonArray sale(String guid, String client, String date, String product, double amount, double price) {
        return JsonParser.parseString("[{\"g\":\"" + guid + "\",\"cc\":\"" + client + "\",\"d\":\"" + date
                + "\",\"ln\":[{\"pc\":\"" + product + "\",\"a\":" + amount + ",\"p\":" + price + "}]}]").getAsJsonArray();
    }

    @Test
    public void salesByProductForChosenDatesAndAgentsShowsNumberedRowsAndSums() {
        // Today's timestamp keeps every seeded sale between the two dates picked below, five days
        // ago and today.
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        server.store().postInvoices("A1", 8, sale("g1", "C001", today, "P001", 2, 1.5));
        // The sales are spread over two agents, so both must be chosen in the spinner. P001 is
        // sold by both agents and is summed into one row: amount 2 + 1 = 3 and total 3 + 1.5 =
        // 4.5; P004 gives 4 x 2.25 = 9.
        server.store().postInvoices("A2", 8, sale("g2", "C004", today, "P004", 4, 2.25));
        server.store().postInvoices("A2", 8, sale("g3", "C004", today, "P001", 1, 1.5));
        MainActivity main = startMainWithData();
        final ReportParameterActivity activity = openReport(main, 0);
        assertTrue(activity.findViewById(R.id.report_param_date1_textView).isEnabled());
        assertTrue(activity.findViewById(R.id.report_param_otherAgents_spinner).isEnabled());
        // This report takes no client, so its client field stays disabled.
        assertTrue(!activity.findViewById(R.id.report_param_clientCode_textView).isEnabled());

        pickDate(activity, R.id.report_param_date1_textView, 5);
        pickDate(activity, R.id.report_param_date2_textView, 0);
        MultiSpinner agents = (MultiSpinner) activity.findViewById(R.id.report_param_otherAgents_spinner);
        agents.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Items 0 and 1 check both agents; dismissing the dialog commits the choice, which the
        // spinner shows as "A1, A2".
        shadowOf(choice).clickOnItem(0);
        shadowOf(choice).clickOnItem(1);
        choice.dismiss();
        idle();
        assertEquals("A1, A2", agents.getSelectedItem());

        TableLayout table = execute(activity);
        // A header, one row for each of the two products, and a footer.
        assertEquals(4, table.getChildCount());
        assertEquals("1", cell(table, 1, 0));
        assertEquals("P001", cell(table, 1, 1));
        assertEquals("2", cell(table, 2, 0));
        assertEquals("P004", cell(table, 2, 1));
        // Footer: sums of Amount (3 + 4) and Total (4.5 + 9).
        assertEquals("7.0", cell(table, 3, 3));
        assertEquals("13.5", cell(table, 3, 4));
        // Columns that are not summed are left empty in the footer.
        assertEquals("", cell(table, 3, 2));
    }

    @Test
    public void productMovementsForATypedCodeAndEachDateFieldForItsOwnParameter() {
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        server.store().postInvoices("A1", 8, sale("g1", "C001", today, "P001", 2, 1.5));
        server.store().postInvoices("A1", 8, sale("g2", "C001", today, "P004", 5, 1.8));
        MainActivity main = startMainWithData();
        // Row 4 is the product movement report, which takes a typed product code.
        ReportParameterActivity activity = openReport(main, 4);
        TextView code = (TextView) activity.findViewById(R.id.report_param_productCode_textView);
        // onCheckIsTextEditor tells that the code is typed in, not chosen from a picker.
        assertTrue(code.isEnabled() && code.onCheckIsTextEditor());
        code.setText("P001");
        pickDate(activity, R.id.report_param_date1_textView, 5);
        pickDate(activity, R.id.report_param_date2_textView, 0);
        TableLayout table = execute(activity);
        // Three rows in all, so the P004 sale is filtered out by the typed code.
        assertEquals(3, table.getChildCount());
        assertEquals("C001", cell(table, 1, 4));
        assertEquals("2", cell(table, 1, 7));

        // A report that names only date1 opens only date 1's field.
        PreferenceHelper.savePreference(main, "reports", "[{\"name\":\"Day\",\"parameters\":[\"date1\"]}]");
        // The report list is read again when it reopens, so row 0 is now the "Day" report from the
        // saved preference.
        activity = openReport(main, 0);
        assertTrue(activity.findViewById(R.id.report_param_date1_textView).isEnabled());
        assertFalse(activity.findViewById(R.id.report_param_date2_textView).isEnabled());
    }

    @Test
    public void clientComesFromThePickerAndHarmlessMistakesGiveTheirMessages() throws Exception {
        MainActivity main = startMainWithData();
        // Row 1 is a report whose client comes from the client picker.
        ReportParameterActivity activity = openReport(main, 1);
        activity.findViewById(R.id.report_param_clientCode_textView).performClick();
        SimpleClientActivity clients = openStarted(activity, SimpleClientActivity.class);
        clickRow((ListView) clients.findViewById(R.id.simple_client_listView), 0);
        // Robolectric does not return the picker's result by itself, so it is passed back by hand
        // with the picker's result code and intent.
        shadowOf(activity).receiveResult(started, shadowOf(clients).getResultCode(), shadowOf(clients).getResultIntent());
        assertEquals(shadowOf(clients).getResultIntent().getStringExtra("clientName"),
                ((TextView) activity.findViewById(R.id.report_param_clientCode_textView)).getText().toString());

        // Forty days back is over the limit; the message carries 30 in place of @date.
        pickDate(activity, R.id.report_param_date1_textView, 40);
        assertEquals(activity.getString(R.string.report_limit_day_message).replace("@date", "30"), lastMessage());
        // Ten days back is accepted, but date2 is still empty, so executing warns instead of
        // running.
        pickDate(activity, R.id.report_param_date1_textView, 10);
        assertEquals(activity.getString(R.string.parameter_value_cannot_be_empty), warningAfterExecute(activity));

        pickDate(activity, R.id.report_param_date2_textView, 0);
        // Binding port 0 and closing the socket gives a port with nothing listening on it, so the
        // report request cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        MainActivity.setting.setPort(String.valueOf(closed.getLocalPort()));
        // Re-applies the changed port to the API base URL; changing the setting alone does not do
        // that.
        ApiDestination.setUrlBaseData(MainActivity.setting);
        activity.findViewById(R.id.report_execute_button).performClick();
        // Right after the click, the newest dialog is the progress dialog; the wait ends once it
        // is hidden and another dialog has taken its place.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing() && ShadowDialog.getLatestDialog() != progress;
            }
        });
        assertEquals(activity.getString(R.string.cannot_connect_server), lastMessage());
    }
}
