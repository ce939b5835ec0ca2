/*
 * Prompts for the phone's IMEI in a non-cancelable dialog with a fixed title and hint, one input
 * field and an OK button. The confirm listener must be set before initiliaze, and getResult reads
 * the field afterwards.
 */
package com.qualezo.msoft.mplussf.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.qualezo.msoft.mplussf.R;

public class PhoneImeiDialog extends AlertDialog.Builder {

    private Context context;
    private DialogInterface.OnClickListener confirmClickListener;
    private EditText inputEditText;
    private boolean canPass;

    public PhoneImeiDialog(Context context) {
        super(context, R.style.MPlusDialogTheme);
        this.context = context;
    }

    public void setConfirmClickListener(DialogInterface.OnClickListener listener) {
        confirmClickListener = listener;
    }


    public void initiliaze() {
        setCancelable(false);
        setTitle("Telefon imei-ni daxil edin");
        inputEditText = new EditText(context);
        inputEditText.setHintTextColor(context.getResources().getColor(R.color.colorLowGray));
        inputEditText.setTextColor(context.getResources().getColor(R.color.colorWhite));
        inputEditText.setHint("Mütləq daxil edin");
        setView(inputEditText);
        setPositiveButton(context.getString(R.string.ok), confirmClickListener);
    }

    public String getResult() {
        // Every space is removed, so "35 12 34" becomes "351234", and null text gives "". Nothing
        // here checks the length or the characters.
        return inputEditText.getText() == null ? "" : inputEditText.getText().toString().replace(" ", "");
    }
}
