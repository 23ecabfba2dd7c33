/*
 * Track search results: the query from the arguments becomes the title and is forwarded with each
 * page index to searchTracksPage. The list is marked as a search list and has no options menu.
 */
package com.solrovia.playfi.deezer.ui.screens;

import android.os.Bundle;

import com.solrovia.playfi.deezer.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.TrackDataSet2;

/**
 * The tracks that match a search.
 */
public class DeezerSearchTracksFragment extends AbsTracksFragment {

    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = getArguments().getString("com.solrovia.playfi.deezer.extra.search_query");
    }

    @Override
    protected CharSequence getTitle() {
        return query;
    }

    @Override
    protected ListType getListType() {
        // Tells AbsTracksFragment which kind of track list this is.
        return ListType.TYPE_SEARCH_TRACK;
    }

    @Override
    protected int getOptionsMenuId() {
        // Returns -1 instead of a menu resource.
        return -1;
    }

    @Override
    public TrackDataSet2 loadTracks(DeezerManager deezerManager, int index, Object extra) {
        // Uses the manager passed in and ignores extra; index is the page index supplied by the
        // caller.
        return deezerManager.searchTracksPage(query, index);
    }
}
