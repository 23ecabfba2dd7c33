/*
 * Holds the screen list and its matching saved states as plain references that the activity sets
 * and reads back. It copies nothing.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * A fragment without a view that outlives the recreation of IHeartRadioActivity and keeps its
 * screen stack meanwhile.
 */
public class RetainFragment extends Fragment {

    private ArrayList<Fragment> fragments;
    private ArrayList<Fragment.SavedState> fragmentStates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this same object, with both fields, alive while the
        // activity is destroyed and created again.
        setRetainInstance(true);
    }

    public ArrayList<Fragment> getFragments() {
        return fragments;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
    }

    public ArrayList<Fragment.SavedState> getFragmentStates() {
        return fragmentStates;
    }

    public void setFragmentStates(ArrayList<Fragment.SavedState> fragmentStates) {
        this.fragmentStates = fragmentStates;
    }
}
