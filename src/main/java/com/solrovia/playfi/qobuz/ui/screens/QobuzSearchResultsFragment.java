/*
 * Feeds the multi-section results screen for a single search. The query is read from the
 * arguments. Each load runs the manager's combined search and wraps its result in a fresh
 * multi-section set, and the playlist section header is switched on.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.sdk.qobuz.MultiSectionDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;

/**
 * The albums, tracks, artists and playlists that match a search, each section with "See all".
 */
public class QobuzSearchResultsFragment extends AbsMultiSectionFragment {

    @Override
    protected boolean shouldShowPlaylistHeader() {
        return true;
    }

    @Override
    public String getSearchQuery() {
        return getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query");
    }

    @Override
    public MultiSectionDataSet loadSection(QobuzManager qobuzManager, int offset, int limit, Object extra) throws QobuzException {
        MultiSectionDataSet dataSet = new MultiSectionDataSet();
        // Only the search part of the set is filled. Offset and limit apply to the combined
        // search, with limit passed first.
        dataSet.setSearchDataSet(qobuzManager.search(getSearchQuery(), limit, offset));
        return dataSet;
    }
}
