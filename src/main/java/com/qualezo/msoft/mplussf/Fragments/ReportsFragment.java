/*
 * Lists the reports whose definitions are stored as JSON in preferences and opens the parameter
 * screen for the one tapped. refreshData parses the stored list and binds it to the list view. The
 * click handler set in Initiliaze reads from that same reports list, so row positions and list
 * indices line up.
 */
package com.qualezo.msoft.mplussf.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.qualezo.msoft.mplussf.Activities.ReportParameterActivity;
import com.qualezo.msoft.mplussf.Adapters.ReportAdapter;
import com.qualezo.msoft.mplussf.Interfaces.IFragment;
import com.qualezo.msoft.mplussf.Managers.PreferenceHelper;
import com.qualezo.msoft.mplussf.Models.Report;
import com.qualezo.msoft.mplussf.R;

import java.lang.reflect.Type;
import java.util.List;

public class ReportsFragment extends Fragment implements IFragment {

    private ListView reportsListView;
    List<Report> reports;

    public ReportsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reports, container, false);
        Initiliaze(view);
        refreshData();
        return view;
    }

    @Override
    public void Initiliaze(View view) {
        reportsListView = (ListView) view.findViewById(R.id.reports_listView);
        reportsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Report report = reports.get(position);
                Intent reportIntent = new Intent(getActivity(), ReportParameterActivity.class);
                // Only the report name is passed, under the key reportName.
                reportIntent.putExtra("reportName", report.getName());
                startActivity(reportIntent);
            }
        });
    }

    @Override
    public void refreshData() {
        // Report definitions are read from the preference key reports, with an empty string as the
        // default when none has been saved.
        String jsonData = PreferenceHelper.getStringPreference(getActivity(), "reports", "");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type List<Report> at run time, which
        // Gson needs to build Report objects instead of plain maps.
        Type type = new TypeToken<List<Report>>() {
        }.getType();
        reports = gson.fromJson(jsonData, type);
        ReportAdapter adapter=new ReportAdapter(getActivity(),reports);
        reportsListView.setAdapter(adapter);
    }
}
