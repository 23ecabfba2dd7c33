/*
 * Shows every playlist that matches the query in the fragment's arguments. Pages come from the
 * manager's playlist search, the default album-art drawable is supplied as the fallback image, and
 * the query titles the screen.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.qobuz.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.pr5utility.R;

/**
 * All playlists that match a search.
 */
public class QobuzSearchPlaylistsFragment extends PlaylistListFragment {

    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws QobuzException {
        // In this search call, limit goes before offset.
        return qobuzManager.searchPlaylists(getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query"), limit, offset);
    }

    @Override
    protected int getDefaultImageRes() {
        return R.drawable.qobuz_album_art_default;
    }

    @Override
    protected CharSequence getTitleText() {
        return getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query");
    }
}
