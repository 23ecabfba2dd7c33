/*
 * Maps each text change to a predictive sections screen and each submitted query to a full results
 * screen. Both are new TidalSectionsFragment instances whose arguments carry the query; the
 * predictive one also carries the predictive list marker. The base class switches between the two
 * named states through changeState.
 */
package com.solrovia.playfi.tidal.ui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.pr5utility.R;

import java.util.Arrays;
import java.util.List;

/**
 * TIDAL search: while the user types, the names that the text begins (predictive search); a
 * submitted search shows its artists, albums, tracks and playlists.
 */
public class TidalSearchFragment extends BaseSearchFragment {

    /**
     * State names passed to changeState; each must also appear in getStateNames.
     */
    private static final String PREDICTIVE = "TidalPredictiveSearch";
    private static final String RESULTS = "TidalSearchResults";

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected List<String> getStateNames() {
        return Arrays.asList(PREDICTIVE, RESULTS);
    }

    @Override
    protected void onQueryChanged(String query) {
        changeState(PREDICTIVE, sections(query, TidalActivity.LIST_PREDICTIVE));
    }

    @Override
    protected void onQuerySubmitted(String query) {
        // A null list makes TidalSectionsFragment choose TYPE_SEARCH instead of TYPE_PREDICTIVE.
        changeState(RESULTS, sections(query, null));
    }

    @Override
    protected void onSearchCompleted() {
        clearSearchFocus();
    }

    /**
     * A null list still puts the list key into the bundle, with a null value;
     * TidalSectionsFragment reads that value with equals, so it counts as not predictive.
     */
    private static Fragment sections(String query, String list) {
        Bundle args = new Bundle();
        args.putString(TidalActivity.EXTRA_QUERY, query);
        args.putString(TidalActivity.EXTRA_LIST, list);
        Fragment fragment = new TidalSectionsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
