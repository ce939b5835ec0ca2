package com.qualezo.msoft.mplussf.Managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.qualezo.msoft.mplussf.R;

import java.util.List;

/**
 * A spinner that opens a multi-choice list. Its text, which getSelectedItem returns, is the
 * checked items joined by ", ", or the default text while nothing is checked. The items in the
 * default text (comma-separated) start checked, so "1,2,3" preselects the items "1", "2" and "3".
 * The list is kept by reference, so items added after setItems appear the next time it opens.
 */
public class MultiSpinner extends Spinner {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private List<String> items;
    private boolean[] selected;
    private String defaultText;
    private String text;
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null default text counts as "".
     */
    public void setItems(List<String> items, String defaultText, MultiSpinnerListener listener) {
        this.items = items;
        this.defaultText = defaultText == null ? "" : defaultText;
        this.listener = listener;
        this.selected = null;
        setText(this.defaultText);
    }

    @Override
    public String getSelectedItem() {
        return text == null ? "" : text;
    }

    @Override
    public boolean performClick() {
        if (items == null) {
            return super.performClick();
        }
        if (selected == null || selected.length != items.size()) {
            selected = getDefaultSelection();
        }
        String[] names = items.toArray(new String[0]);
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(names, selected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        selected[which] = isChecked;
                    }
                })
                .setPositiveButton(getContext().getString(R.string.ok), null)
                .create();
        // Closing the list in any way (OK, back, outside touch) takes the checked items.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onSelectionDone();
            }
        });
        dialog.show();
        return true;
    }

    private boolean[] getDefaultSelection() {
        boolean[] result = new boolean[items.size()];
        String[] defaults = defaultText.split(",");
        for (int i = 0; i < items.size(); i++) {
            for (String value : defaults) {
                if (items.get(i) != null && !value.trim().isEmpty() && value.trim().equals(items.get(i).trim())) {
                    result[i] = true;
                }
            }
        }
        return result;
    }

    private void onSelectionDone() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(items.get(i));
            }
        }
        boolean[] result = selected;
        if (builder.length() > 0) {
            setText(builder.toString());
        } else {
            // Nothing checked means the default again, and the next opening checks its items.
            setText(defaultText);
            selected = null;
        }
        if (listener != null) {
            listener.onItemsSelected(result);
        }
    }

    private void setText(String value) {
        text = value;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{value});
        setAdapter(adapter);
    }
}
