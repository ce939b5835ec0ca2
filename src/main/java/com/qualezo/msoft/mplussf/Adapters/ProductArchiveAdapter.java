/*
 * Adapts a list of package numbers for a list view. Each number is both the row's id and the
 * number in its label.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.R;

import java.util.List;

/**
 * One row per package number, shown as "Package N".
 */
public class ProductArchiveAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> numbers;

    public ProductArchiveAdapter(Context context, List<Integer> numbers) {
        this.context = context;
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Integer getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The Integer is unboxed into the row id, so package 7 has id 7. A null entry in the list
        // would throw here.
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_product_archive_item, parent, false);
        }
        TextView nameTextView = (TextView) convertView.findViewById(R.id.product_archive_name_textView);
        // Concatenation prints the number in decimal: entry 12 reads as the archive_package text,
        // a space and "12".
        nameTextView.setText(context.getString(R.string.archive_package) + " " + getItem(position));
        return convertView;
    }
}
