/*
 * Runs raw SQL strings on the Sugar ORM database and returns results as a cursor, a single string,
 * a string table or a next-id number. Each call builds a new SugarDb helper. selectData hands its
 * open cursor to the caller, while executeSelect and ExecuteScalar close theirs before returning.
 */
package com.qualezo.msoft.mplussf.Managers;

import android.content.Context;
import android.database.Cursor;

import com.orm.SugarDb;

public class SugarManager {
    /**
     * The SQL runs as given with no bound arguments. The returned cursor is open and belongs to
     * the caller.
     */
    public static Cursor selectData(Context ctx, String commandstring) {
        SugarDb base = new SugarDb(ctx);
        return base.getDB().rawQuery(commandstring, null);
    }

    /**
     * Returns the first column of the first row, or null when the query returns no rows.
     */
    public static String ExecuteScalar(Context ctx, String commandstring) {
        String result = null;
        SugarDb base = new SugarDb(ctx);
        Cursor cursor = base.getDB().rawQuery(commandstring, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns one more than the table's largest ID. An empty table makes MAX return NULL,
     * executeSelect turns that into "", and the result is 1. A largest ID of 41 gives "42", so the
     * result is 42.
     */
    public static long GetId(Context context, String tableName) {
        String res = executeSelect(context, "SELECT MAX(COALESCE(ID,0))+1 FROM " + tableName);
        if (Utils.stringIsNullOrEmpty(res)) {
            return 1;
        } else {
            return Long.parseLong(res);
        }
    }

    /**
     * Walks every row, so the result is the first column of the last row. It returns "" for no
     * rows, a NULL value or any exception.
     */
    public static String executeSelect(Context ctx, String commandstring) {
        String result = "";
        Cursor getcursor = null;
        try {
            result = "";
            getcursor = selectData(ctx, commandstring);
            getcursor.moveToFirst();

            while (!getcursor.isAfterLast()) {
                result = getcursor.getString(0);
                getcursor.moveToNext();
            }

            if (result == null) {
                result = "";
            }
        } catch (Exception e) {
            String str = e.getMessage();
            String s = "s" + str;
        } finally {
            if (getcursor != null) {
                getcursor.close();
            }
        }
        return result;
    }

    /**
     * Builds a rows-by-columns array holding every value as a string.
     */
    public static String[][] GetDataTable(Context ctx, String commandstring) {
        Cursor getcursor = selectData(ctx, commandstring);
        String[][] mytable = new String[getcursor.getCount()][getcursor.getColumnCount()];
        int recounter = 0;
        getcursor.moveToFirst();

        while (!getcursor.isAfterLast()) {
            for (int i = 0; i < getcursor.getColumnCount(); i++) {
                mytable[recounter][i] = getcursor.getString(i);
            }
            recounter++;
            getcursor.moveToNext();
        }
        return mytable;
    }

    /**
     * Get Max Invoice Id From Invoices max(ID+1) and Stline Table Max(ID+1)
     */
    public static long GetMaxInvoiceId(Context context) {
        // Takes the larger of the two next ids so the new invoice id is above both tables. For
        // example, INVOICES at 10 gives 11 and STFICHEREF at 14 gives 15, so the result is 15.
        String invoiceResult = executeSelect(context, "SELECT MAX(COALESCE(ID,0))+1 FROM INVOICES");
        String lineResult = executeSelect(context, "SELECT MAX(COALESCE(STFICHEREF,0))+1 FROM STLINE");

        long nextInvoiceId = invoiceResult == null || invoiceResult.equals("") ? 1 : Long.parseLong(invoiceResult);
        long nextLineInvoiceId = lineResult == null || lineResult.equals("") ? 1 : Long.parseLong(lineResult);

        long max = nextInvoiceId < nextLineInvoiceId ? nextLineInvoiceId : nextInvoiceId;
        return max;
    }
}
