/*
 * Keeps an AlertDialog together with the item labels it shows, so callers reach both through one
 * object. Both stay null until set.
 */
package com.qualezo.msoft.mplussf.Models;

import android.app.AlertDialog;

public class DiscountDialog {
    public DiscountDialog() {
    }

    private AlertDialog dialog;

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    private CharSequence[] sequences;

    public void setSequences(CharSequence[] sequences) {
        this.sequences = sequences;
    }

    public CharSequence[] getSequences() {
        return sequences;
    }
}
