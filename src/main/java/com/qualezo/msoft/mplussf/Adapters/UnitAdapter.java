/*
 * Adapts a list of UnitModel for a spinner. The same row layout, which shows the unit name, is
 * used for both the closed spinner and its open list.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Models.UnitModel;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

/**
 * Units of a product for a spinner, one row per unit in list order, so a spinner position is the
 * index into the same list.
 */
public class UnitAdapter extends BaseAdapter {
    private Context context;
    private List<UnitModel> units;

    public UnitAdapter(Context context, List<UnitModel> units) {
        this.context = context;
        this.units = units;
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public UnitModel getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, matching the class rule that a spinner position indexes the
        // list directly.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only without a recycled row; the name is written on every call, so a reused
            // row shows the right unit.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_unit_item, parent, false);
        }
        TextView nameTextView = (TextView) convertView.findViewById(R.id.unit_name_textView);
        nameTextView.setText(getItem(position).getName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down reuses getView, so the open list looks the same as the closed spinner.
        return getView(position, convertView, parent);
    }
}
