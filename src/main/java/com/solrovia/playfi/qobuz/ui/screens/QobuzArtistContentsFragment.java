/*
 * Lists an artist's albums, one page at a time, for the artist held in the screen arguments.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.AbsAlbumsFragment;
import com.solrovia.playfi.sdk.qobuz.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.Artist;
import com.solrovia.playfi.sdk.qobuz.QobuzException;

/**
 * An artist's albums.
 */
public class QobuzArtistContentsFragment extends AbsAlbumsFragment {

    private Artist getArtist() {
        return (Artist) getArguments().getSerializable("com.solrovia.playfi.qobuz.extra.artist");
    }

    @Override
    protected AlbumDataSet fetchAlbums(int offset, int limit) throws QobuzException {
        // The numeric artist ID is turned into a string for the request, and limit comes before
        // offset.
        return qobuzManager.getArtistDetails(String.valueOf(getArtist().getArtistID()), limit, offset, "albums").getAlbums();
    }

    @Override
    protected CharSequence getTitleText() {
        return getArtist().getArtistName();
    }
}
