/*
 * Builds one non-cancelable dialog that asks several questions at once. It stacks an inflated row
 * per question inside main_layout, each with a numbered prompt and an answer field. Callers set
 * the confirm listener, call initiliaze with the questions, and after confirmation read getResult,
 * which returns one answer string per row in display order. Required questions only get a hint in
 * their answer field, and nothing here checks that they are filled.
 */
package com.qualezo.msoft.mplussf.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Adapters.QuestionAdapter;
import com.qualezo.msoft.mplussf.Models.Question.Questions;
import com.qualezo.msoft.mplussf.R;

import java.util.ArrayList;
import java.util.List;

public class GroupQuestionDialog extends AlertDialog.Builder {

    private Activity context;
    private ListView listView;
    private DialogInterface.OnClickListener confirmListener;
    LinearLayout mainLayout;
    AlertDialog dialog;
    public GroupQuestionDialog(Activity context) {
        super(context, R.style.MPlusDialogTheme);
        this.context = context;
    }

    /**
     * Must be called before initiliaze, because the OK button takes whatever listener is stored
     * when initiliaze runs.
     */
    public void setConfirmClickListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }

    public void initiliaze(List<Questions> questions) {
        setCancelable(false);
        View view = context.getLayoutInflater().inflate(R.layout.group_question_layout, null);
        mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);

        TextView questionTextView;
        EditText resultEditText;

        View childView;
        int idx = 0;
        for (Questions q : questions) {
            // The counter goes up first so numbering starts at 1, and the third question shows as
            // "3. " followed by its text.
            idx++;
            childView = context.getLayoutInflater().inflate(R.layout.question_item_layout, null);
            questionTextView = (TextView) childView.findViewById(R.id.question_item_source_textview);
            questionTextView.setText(String.valueOf(idx) + ". " + q.getQuestion());

            resultEditText = (EditText) childView.findViewById(R.id.question_item_result_edittext);
            resultEditText.setHintTextColor(context.getResources().getColor(R.color.colorLowGray));
            resultEditText.setTextColor(context.getResources().getColor(R.color.colorWhite));
            // When isPass is false the answer is required and gets the hint; optional questions
            // keep no hint.
            if (!q.isPass()) resultEditText.setHint(context.getString(R.string.you_must_answer));

            mainLayout.addView(childView);
        }

        setView(view);

        dialog = create();

        setPositiveButton(context.getString(R.string.ok), confirmListener);
    }

    public void removeChildViews() {
        // Removes every question row, after which getResult returns an empty list.
        mainLayout.removeAllViewsInLayout();
    }

    /**
     * Shows the questions through QuestionAdapter in a ListView instead of the stacked rows;
     * getResult reads only main_layout, never this list.
     */
    public void setQuestionList(List<Questions> questionList) {
        QuestionAdapter adapter = new QuestionAdapter(context, questionList);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        setView(listView);
    }
    public List<String> getResult() {
        List<String> result = new ArrayList<>();
        EditText editText;
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            // the answer field is the second child of each question row
            editText = (EditText) ((LinearLayout)mainLayout.getChildAt(i)).getChildAt(1);
            if (editText == null || editText.getText() == null)
                result.add("");
            else {
                result.add(editText.getText().toString());
            }
        }
        return result;
    }
}
