/*
 * Shows artists that match the query stored under the search-query key. The screen is titled with
 * the query, and each requested offset is forwarded to searchArtists.
 */
package com.solrovia.playfi.deezer.ui.screens;

import android.os.Bundle;

import com.solrovia.playfi.deezer.ui.widgets.AbsArtistsFragment;
import com.solrovia.playfi.sdk.deezer.ArtistDataSet2;

/**
 * The artists that match a search.
 */
public class DeezerSearchArtistsFragment extends AbsArtistsFragment {

    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments that carry the search-query key, as DeezerSearchFragment sets them.
        query = getArguments().getString("com.solrovia.playfi.deezer.extra.search_query");
    }

    @Override
    protected CharSequence getTitle() {
        return query;
    }

    @Override
    protected ArtistDataSet2 loadArtists(int offset) {
        return deezerManager.searchArtists(query, offset);
    }
}
