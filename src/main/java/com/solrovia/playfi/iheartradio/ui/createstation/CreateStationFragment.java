package com.solrovia.playfi.iheartradio.ui.createstation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solrovia.playfi.iheartradio.ui.search.IHeartRadioSearchFragment;
import com.solrovia.playfi.iheartradio.ui.search.MoreResultsFragment;
import com.solrovia.pr5utility.R;

/**
 * Reuses the search screen with search mode off. Only the hint and the first fragment shown
 * differ.
 */
public class CreateStationFragment extends IHeartRadioSearchFragment {

	/**
	 * Get search box hint
	 * 
	 * @return search hint string
	 * */
    @Override
	protected String getSearchHint() {
		return getActivity().getResources().getString(R.string.IHeartRadio_Create_Station);
	}
	
	/**
	 * Return the fragment to be shown when the activity appears
	 * 
	 * @return fragment to be shown when the activity appears
	 * */
	@Override
	protected Fragment createInitializingFragment() {
		MoreResultsFragment fragment = new MoreResultsFragment();
		Bundle arguments = new Bundle();
		// Opened with is_search false, which matches isSearchMode() below.
		arguments.putBoolean("com.solrovia.playfi.iheartradio.extra.is_search", false);
		fragment.setArguments(arguments);		
		return fragment;
	}

    /**
     * Return if Activity is in search mode.
     *
     * @return True if in search mode otherwise false
     */
    @Override
    protected boolean isSearchMode() {
        // Always false, so this screen never runs as a search.
        return false;
    }
}
