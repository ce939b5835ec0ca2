/*
 * Shows one row per Questions item, with the question's text beside an input field. getItemId
 * returns each item's own id rather than its position.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Models.Question.Questions;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {

    private Context context;
    private List<Questions> questionList;

    public QuestionAdapter(Context context, List<Questions> questionsList) {
        this.context = context;
        this.questionList = questionsList;
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public Questions getItem(int i) {
        return questionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return questionList.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row on every call and ignores the recycled view passed in, so no text or
        // listener carries over between rows.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.question_item_layout, viewGroup, false);
        final Questions questions = getItem(i);
        TextView sourceText = (TextView) rowView.findViewById(R.id.question_item_source_textview);
        EditText resultEdittext = (EditText) rowView.findViewById(R.id.question_item_result_edittext);
        resultEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Only the question text is filled in; the input field is left as the layout defines it.
        sourceText.setText(questions.getQuestion());

        return rowView;
    }
}
