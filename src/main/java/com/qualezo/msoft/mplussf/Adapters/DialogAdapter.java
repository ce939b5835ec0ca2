/*
 * Adapts a list of SpinnerItem for a list view: count, items and ids are read straight from the
 * list, and each row's view is inflated once and then reused.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Models.SpinnerItem;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

/**
 * Rows of the combo dialog in list order. Each row shows the item's text in combo_data_textView,
 * which the dialog reads back when the row is clicked.
 */
public class DialogAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference and not copied, so changes to the caller's list show once
     * notifyDataSetChanged is called.
     */
    private List<SpinnerItem> items;

    public DialogAdapter(Context context, List<SpinnerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SpinnerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's own id, not its position, so click listeners receive the
        // SpinnerItem's id.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list view hands over no recycled row; a reused row keeps its old
        // text until setText below overwrites it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_combo_item, parent, false);
        }
        TextView dataTextView = (TextView) convertView.findViewById(R.id.combo_data_textView);
        dataTextView.setText(getItem(position).getText());
        return convertView;
    }
}
