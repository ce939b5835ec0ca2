/*
 * Shows a question with a checkbox list of answer variants and reports which ones were ticked.
 * Callers set the confirm listener, call initiliaze, then setQuestion with the variant list.
 * Afterwards they use validatePass and validateMultiChecked before reading getSelectedVariantList.
 * The variants, checkedVariants and variantList entries line up by index.
 */
package com.qualezo.msoft.mplussf.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.qualezo.msoft.mplussf.Models.Question.QuestionVariant;
import com.qualezo.msoft.mplussf.Models.Question.Questions;
import com.qualezo.msoft.mplussf.R;

import java.util.ArrayList;
import java.util.List;

public class VariantQuestionDialog extends AlertDialog.Builder {
    private Context context;

    private DialogInterface.OnClickListener confirmClickListener;

    private List<QuestionVariant> variantList;
    private AlertDialog dialog;
    private boolean multiAnswer;
    private boolean canPass;


    private boolean[] checkedVariants;
    private String[] variants;

    public VariantQuestionDialog(@NonNull Context context) {
        super(context, R.style.MPlusDialogTheme);
        this.context = context;
    }

    public void setConfirmClickListener(DialogInterface.OnClickListener listener) {
        confirmClickListener = listener;
    }

    public void initiliaze() {
        setCancelable(false);
        setPositiveButton(context.getString(R.string.ok), confirmClickListener);
        dialog = create();
    }

    public void setQuestion(Questions question, List<QuestionVariant> list) {
        canPass = question.isPass();
        multiAnswer = question.isMultiAnswer();
        variantList = list;
        variants = new String[list.size()];
        // Every entry starts false, so all variants are unticked when shown. The dialog's
        // multi-choice list writes into this array as items are toggled, and the getters below
        // read it.
        checkedVariants = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            variants[i] = list.get(i).getVariant();
        }
        setMultiChoiceItems(variants, checkedVariants, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

            }
        });

        setTitle(question.getQuestion());
    }

    public List<QuestionVariant> getSelectedVariantList() {
        List<QuestionVariant> result = new ArrayList<>();
        for (int i = 0; i < checkedVariants.length; i++) {
            if (checkedVariants[i]) result.add(variantList.get(i));
        }
        return result;
    }

    public boolean validatePass() {
        // Fails only when the question is required and nothing is ticked.
        return canPass || getSelectedVariantList().size() > 0;
    }

    public long getVariantId(int idx) {
        return variantList.get(idx).getId();
    }

    public boolean hasMultiVariant() {
        // Counts ticked items, and two or more means a multiple selection; for example, ticks on
        // items 0 and 2 give a count of 2 and true.
        int count = 0;
        for (Boolean b : checkedVariants) {
            if (b) {
                count++;
            }
        }
        return count > 1;
    }

    public boolean validateMultiChecked() {
        // Multiple ticks are accepted only when the question allows several answers; a single tick
        // or none passes here.
        return multiAnswer || !hasMultiVariant();
    }

    public void dismiss() {
        dialog.dismiss();
    }

}
