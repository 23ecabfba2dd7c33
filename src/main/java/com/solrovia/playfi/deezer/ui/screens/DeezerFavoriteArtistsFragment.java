/*
 * Lists the current user's favourite artists from the offset the base class passes, marks them as
 * favourites, and reloads on reloadContents.
 */
package com.solrovia.playfi.deezer.ui.screens;

import com.solrovia.playfi.deezer.ui.ContentReloader;
import com.solrovia.playfi.deezer.ui.widgets.AbsArtistsFragment;
import com.solrovia.playfi.sdk.deezer.ArtistDataSet2;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.pr5utility.R;

/**
 * The user's favourite artists; a tap plays the artist's radio.
 */
public class DeezerFavoriteArtistsFragment extends AbsArtistsFragment implements ContentReloader {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Deezer_Favorite_Artists);
    }

    @Override
    protected boolean isArtistFavorite() {
        return true;
    }

    @Override
    protected ArtistDataSet2 loadArtists(int offset) throws DeezerException {
        // The user id is cast to int here, whereas the albums screen passes getUserId() to
        // getUserAlbums without a cast.
        return deezerManager.getUserArtists((int) deezerManager.getCurrentUser().getUserId(), offset);
    }

    @Override
    public void reloadContents() {
        // Clearing artists first means reloadList runs without the set loaded before.
        artists = null;
        reloadList();
    }
}
