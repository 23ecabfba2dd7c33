/*
 * Shows every track that matches the query held in the arguments. It pages through the manager's
 * track search, tells the base track list that the tracks come from a search, and titles the
 * screen with the query.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.TrackDataSet;
import com.solrovia.pr5utility.R;

/**
 * All tracks that match a search; a tapped track plays on its own.
 */
public class QobuzSearchTracksFragment extends AbsTracksFragment {

    @Override
    protected TrackSource getTrackSource() {
        // Marks this list's tracks as search results for the base class.
        return TrackSource.SEARCH;
    }

    @Override
    public TrackDataSet getTracks(QobuzManager qobuzManager, int offset, int limit, Object parameter) throws QobuzException {
        // Limit comes before offset, as in the manager's other search calls.
        return qobuzManager.searchTracks(getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query"), limit, offset);
    }

    @Override
    protected int getContextMenuResId() {
        return R.menu.qobuz_track_menu;
    }

    @Override
    protected CharSequence getTitleText() {
        return getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query");
    }
}
