/*
 * Lists the signed-in user's favourite albums, one page at a time.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.AbsAlbumsFragment;
import com.solrovia.playfi.sdk.qobuz.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.pr5utility.R;

/**
 * The user's favourite albums.
 */
public class QobuzFavoriteAlbumsFragment extends AbsAlbumsFragment {

    /**
     * Every album on this screen is a favourite, so the answer is true for each one.
     */
    @Override
    protected boolean isAlbumFavorite() {
        return true;
    }

    @Override
    protected AlbumDataSet fetchAlbums(int offset, int limit) throws QobuzException {
        // Limit comes before offset in this call.
        return qobuzManager.getFavoriteAlbums(limit, offset);
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Qobuz_Favorite_Albums);
    }
}
