/*
 * Shows every artist that matches the query in the fragment's arguments, paging through the artist
 * search on the session inherited from the base list; the query also serves as the title.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.BaseArtistListFragment;
import com.solrovia.playfi.sdk.qobuz.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzException;

/**
 * All artists that match a search.
 */
public class QobuzSearchArtistsFragment extends BaseArtistListFragment {

    @Override
    protected ArtistDataSet loadArtists(int offset, int limit) throws QobuzException {
        // Limit comes before offset here, the reverse of this method's parameters.
        return qobuzSession.searchArtists(getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query"), limit, offset);
    }

    @Override
    protected CharSequence getTitleText() {
        return getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query");
    }
}
