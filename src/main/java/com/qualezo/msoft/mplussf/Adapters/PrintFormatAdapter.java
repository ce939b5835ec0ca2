/*
 * Adapts a list of PrintFormat for a list view. Each row shows only the format's title, and its
 * row view is inflated once and then reused.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Models.PrintFormat;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

/**
 * One row per print format, showing its title.
 */
public class PrintFormatAdapter extends BaseAdapter {
    private Context context;
    private List<PrintFormat> printFormats;

    public PrintFormatAdapter(Context context, List<PrintFormat> printFormats) {
        this.context = context;
        this.printFormats = printFormats;
    }

    @Override
    public int getCount() {
        return printFormats.size();
    }

    @Override
    public PrintFormat getItem(int position) {
        return printFormats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so the same id names a different format if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only without a recycled row; the title is set on every call, so a reused row
        // never keeps an old title.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_print_format_item, parent, false);
        }
        TextView titleTextView = (TextView) convertView.findViewById(R.id.print_format_title_textView);
        titleTextView.setText(getItem(position).getTitle());
        return convertView;
    }
}
