/*
 * Integer codes naming the app's screens and related cases, such as no data or barcode reading,
 * kept as public constants so callers can compare them.
 */
package com.qualezo.msoft.mplussf.Managers;

public class Tags {
    public static final int CLIENT_ACTIVITY_TAG = 1;
    public static final int CASH_ACTIVITY_TAG = 2;
    public static final int INVOICE_ACTIVITY_TAG = 3;
    public static final int PRODUCT_ACTIVITY_TAG = 4;
    public static final int MAIN_ACTIVITY_TAG = 5;
    public static final int CAMPAIGN_ACTIVITY_TAG = 4;
    public static final int NO_DATA_TAG = 6;
    public static final int NEW_CLIENT_ACTIVITY = 7;
    public static final int PRINT_ACTIVITY_TAG = 8;
    public static final int PRODUCT_ARCHIVE_ACTIVITY_TAG = 9;
    public static final int COUNTING_ACTIVITY_TAG = 10;
    public static final int BARCODE_READER_TAG = 11;
}
