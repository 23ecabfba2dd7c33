/*
 * Lists the user's favourite artists, a page at a time, through the session object.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.BaseArtistListFragment;
import com.solrovia.playfi.sdk.qobuz.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.pr5utility.R;

/**
 * The user's favourite artists.
 */
public class QobuzFavoriteArtistsFragment extends BaseArtistListFragment {

    /**
     * Every artist on this screen is a favourite, so the answer is true for each one.
     */
    @Override
    protected boolean isArtistFavorite() {
        return true;
    }

    @Override
    protected ArtistDataSet loadArtists(int offset, int limit) throws QobuzException {
        // Limit comes before offset in this call.
        return qobuzSession.getFavoriteArtists(limit, offset);
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Qobuz_Favorite_Artists);
    }
}
