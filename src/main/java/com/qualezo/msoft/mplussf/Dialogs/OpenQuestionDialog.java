/*
 * Asks one free-text question in a non-cancelable dialog whose only content is an EditText.
 * initiliaze must run first, because it creates the field that setQuestion and getResult use, and
 * the confirm listener has to be set before that call. validatePass then tells the caller whether
 * the typed answer satisfies the question.
 */
package com.qualezo.msoft.mplussf.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.qualezo.msoft.mplussf.Managers.Utils;
import com.qualezo.msoft.mplussf.Models.Question.Questions;
import com.qualezo.msoft.mplussf.R;

public class OpenQuestionDialog extends AlertDialog.Builder {

    private Context context;
    private DialogInterface.OnClickListener confirmClickListener;
    private EditText inputEditText;
    private boolean canPass;

    public OpenQuestionDialog(Context context) {
        super(context, R.style.MPlusDialogTheme);
        this.context = context;
    }

    public void setConfirmClickListener(DialogInterface.OnClickListener listener) {
        confirmClickListener = listener;
    }

    public boolean validatePass() {
        // Passes when the question is optional or the answer is not null or empty. With canPass
        // false and nothing typed, it returns false.
        return canPass || !Utils.stringIsNullOrEmpty(getResult());
    }

    public void initiliaze() {
        setCancelable(false);
        inputEditText = new EditText(context);
        inputEditText.setHintTextColor(context.getResources().getColor(R.color.colorLowGray));
        inputEditText.setTextColor(context.getResources().getColor(R.color.colorWhite));
        setView(inputEditText);
        setPositiveButton(context.getString(R.string.ok), confirmClickListener);
    }

    public void setQuestion(Questions question) {
        canPass = question.isPass();
        setTitle(question.getQuestion());
        if (!canPass) inputEditText.setHint(context.getString(R.string.you_must_answer));
        else inputEditText.setHint("");
    }

    public String getResult() {
        // Null text comes back as "", so callers never get null.
        return inputEditText.getText() == null ? "" : inputEditText.getText().toString();
    }
}
