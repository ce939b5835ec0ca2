/*
 * Supplies a list widget with one row per Report, showing only its name in the
 * report_name_textView of layout_report_item. Each row is inflated once and then reused whenever
 * the widget hands back a convertView.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Models.Report;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

public class ReportAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself rather than a copy, so getCount and getItem read whatever
     * that list holds at the moment.
     */
    private List<Report> reports;
    private Context context;

    public ReportAdapter(Context mcontext, List<Report> data) {
        context = mcontext;
        reports = data;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Report getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Only a fresh row is inflated here; a reused row skips this and just has its text
            // replaced below.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_report_item, parent, false);
        }
        Report report = getItem(position);
        TextView reportTextView = (TextView) convertView.findViewById(R.id.report_name_textView);
        reportTextView.setText(report.getName());
        return convertView;
    }
}
