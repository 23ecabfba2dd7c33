/*
 * Shows the open-source licences screen: when the fragment's view is created it sets the
 * activity's action bar title and inflates the licences layout.
 */
package com.solrovia.playfi.settings.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.pr5utility.R;

/**
 * Lists the open-source libraries that the app ships with and their licences.
 */
public class LicensesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.Licenses);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.settings_licenses_fragment, container, false);
    }
}
