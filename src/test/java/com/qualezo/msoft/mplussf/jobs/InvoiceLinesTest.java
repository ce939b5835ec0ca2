/*
 * Exercises the lines of a new sale document: plain barcode scans, a scale barcode that carries a
 * weight, the swipe menu's amount and discount actions, long-press delete, and the calculator with
 * its operator keys on. Results are read from each product's current amount and scan count and
 * from the InvoiceLineFragment's lines and net total, so they depend on the seed data's prices,
 * stock and permissions.
 */
package com.qualezo.msoft.mplussf.jobs;

import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Activities.InvoiceActivity;
import com.qualezo.msoft.mplussf.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;

/** J18: lines from a keyboard-wedge scanner, edits from the swipe menu, delete by long press. */
public class InvoiceLinesTest extends DocumentTestBase {

    @Test
    public void scannedBarcodesAndScaleBarcodesAddToTheLines() {
        main = startMainWithData();
        InvoiceActivity sale = newDocument(R.id.nav_sale, "C001");
        // One plain scan plus one scan with count 3 gives 1 + 3 = 4 on a single line, with two
        // scans counted.
        scan(sale, "4760001000011");
        scan(sale, "4760001000011", 3);
        // Weight prefix 28, product barcode 2800003, quantity 01250 grams.
        scan(sale, "2800003012503");
        assertEquals(4f, product("P001").getCurrentAmount(), 0);
        assertEquals(2, product("P001").getScanCount());
        // 01250 grams become an amount of 1.25 on a second line.
        assertEquals(1.25f, product("P003").getCurrentAmount(), 0.0001);
        assertEquals(2, lines(sale).invoiceLines.size());
        assertEquals(4f, lines(sale).invoiceLines.get(0).getAmount(), 0);
    }

    @Test
    public void swipeEditsAndLongPressDeleteChangeTheLines() {
        main = startMainWithData();
        InvoiceActivity sale = newDocument(R.id.nav_sale, "C001");
        scan(sale, "4760001000011");
        ListView list = (ListView) sale.findViewById(R.id.invoice_line_swipeListView);

        // Swipe action 0 opens the calculator. Entering 5 sets the amount; 121 is more than the
        // stock and is refused with not_enough_product, so the amount stays 5.
        swipeItem(list, 0, 0);
        calculate("5", 0);
        assertEquals(5f, product("P001").getCurrentAmount(), 0);
        swipeItem(list, 0, 0);
        calculate("121", 0);
        assertEquals(string(R.string.not_enough_product), lastMessage());
        assertEquals(5f, product("P001").getCurrentAmount(), 0);

        // Action 1 is refused with not_permission. Action 2 shows a list whose item at position 3
        // sets a 10 % discount.
        swipeItem(list, 0, 1);
        assertEquals(string(R.string.not_permission), lastMessage());
        swipeItem(list, 0, 2);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        idle();
        assertEquals(10f, product("P001").getDiscount(), 0);
        // 5 x 2.5 less 10 %, no VAT for this client.
        assertEquals(11.25f, lines(sale).netTotalSum, 0.001);

        // The long press is called through the list's own listener. After confirming, both the
        // line and the product's current amount are gone.
        AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
        longClick.onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        confirm();
        assertEquals(0, lines(sale).invoiceLines.size());
        assertEquals(0f, product("P001").getCurrentAmount(), 0);
    }

    /** With the operator keys on: "=" after the preset amount, "=" twice, a number after "=", times zero. */
    @Test
    public void calculatorKeysGiveTheShownTotals() {
        serverSettings().addProperty("ucbtn", true);
        main = startMainWithData();
        InvoiceActivity sale = newDocument(R.id.nav_sale, "C001");
        scan(sale, "4760001000011");
        // Each keys call below continues in the same calculator dialog without clearing it.
        swipeItem((ListView) sale.findViewById(R.id.invoice_line_swipeListView), 0, 0);
        AlertDialog calculator = ShadowAlertDialog.getLatestAlertDialog();
        // "=" alone gives back the preset amount of 1.
        assertEquals("1.0", keys(calculator, "="));
        assertEquals("5.0", keys(calculator, "2+3=="));
        assertEquals("8.0", keys(calculator, "4*2="));
        assertEquals("0.0", keys(calculator, "5*0="));
    }

    private static String keys(AlertDialog calculator, String keys) {
        // Only the digits 0 to 5 have buttons here, so the keys string may use just those digits
        // and =, + and *.
        int[] digits = {R.id.calc_zero_Button, R.id.calc_one_Button, R.id.calc_two_Button, R.id.calc_three_Button,
                R.id.calc_four_Button, R.id.calc_five_Button};
        for (char c : keys.toCharArray())
            calculator.findViewById(c == '=' ? R.id.calc_equal_Button : c == '+' ? R.id.calc_add_Button
                    : c == '*' ? R.id.calc_multi_Button : digits[c - '0']).performClick();
        // The result view shows the value with one decimal, such as 5.0.
        return ((TextView) calculator.findViewById(R.id.calc_result_textView)).getText().toString();
    }

    @Test
    public void scanWithoutClientAsksForOne() {
        main = startMainWithData();
        InvoiceActivity sale = newDocument(R.id.nav_sale, null);
        // Without a client the scan is refused with select_client and adds nothing.
        scan(sale, "4760001000011");
        assertEquals(string(R.string.select_client), lastMessage());
        assertEquals(0f, product("P001").getCurrentAmount(), 0);
    }
}
