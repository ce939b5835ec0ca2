/*
 * Builds the about screen. onCreateView inflates the layout, binds the two text views through
 * Initiliaze, then fills them through refreshData. refreshData must run after Initiliaze, because
 * it writes into the fields Initiliaze sets.
 */
package com.qualezo.msoft.mplussf.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualezo.msoft.mplussf.Activities.MainActivity;
import com.qualezo.msoft.mplussf.Interfaces.IFragment;
import com.qualezo.msoft.mplussf.R;

/**
 * Tells what the app is: its name and its version code.
 */
public class AboutFragment extends Fragment implements IFragment {

    private TextView appNameTextView;
    private TextView versionTextView;

    /**
     * The framework recreates fragments through this no-argument constructor, so no state can be
     * passed in here.
     */
    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        Initiliaze(view);
        refreshData();
        return view;
    }

    @Override
    public void Initiliaze(View view) {
        appNameTextView = (TextView) view.findViewById(R.id.about_app_name_textView);
        versionTextView = (TextView) view.findViewById(R.id.about_version_textView);
    }

    @Override
    public void refreshData() {
        appNameTextView.setText(getString(R.string.app_name));
        // Shows the static MainActivity.versionCode as it stands when the view is built, after the
        // app_version label and ": ".
        versionTextView.setText(getString(R.string.app_version) + ": " + MainActivity.versionCode);
    }
}
