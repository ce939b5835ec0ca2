/*
 * Feeds a list widget one text row per TestModel, filling textview1 of layout_test_item with the
 * model's name. When the widget passes back a convertView, that row is reused, so inflation runs
 * only for new rows.
 */
package com.qualezo.msoft.mplussf.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Models.TestModel;
import com.qualezo.msoft.mplussf.R;

import java.util.List;

public class TestAdapter extends BaseAdapter {

    private Context _context;
    /**
     * This is the caller's list, not a copy; getCount and getItem index straight into it, so
     * positions must stay below its size.
     */
    List<TestModel> data;

    public TestAdapter(Context context,List<TestModel> model)
    {
        _context=context;data=model;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public TestModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView==null){
            LayoutInflater inflater = LayoutInflater.from(_context);
            convertView=inflater.inflate(R.layout.layout_test_item,parent,false);
        }
        TextView text=(TextView) convertView.findViewById(R.id.textview1);
        TestModel t=getItem(position);
        text.setText(t.getName());
        return convertView;
    }
}
