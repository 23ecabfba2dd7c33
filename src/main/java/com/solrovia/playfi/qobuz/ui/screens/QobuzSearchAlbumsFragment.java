/*
 * Shows every album that matches the query held in the fragment's arguments, paging through the
 * manager's album search; the same query titles the screen.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.AbsAlbumsFragment;
import com.solrovia.playfi.sdk.qobuz.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzException;

/**
 * All albums that match a search.
 */
public class QobuzSearchAlbumsFragment extends AbsAlbumsFragment {

    @Override
    protected AlbumDataSet fetchAlbums(int offset, int limit) throws QobuzException {
        // The manager takes limit before offset, the reverse of this method's parameters.
        return qobuzManager.searchAlbums(getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query"), limit, offset);
    }

    @Override
    protected CharSequence getTitleText() {
        return getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query");
    }
}
