/*
 * Lists the albums of the artist whose id is in the arguments, passing the base class's offset to
 * getArtistAlbums. The title is the inherited artistName.
 */
package com.solrovia.playfi.deezer.ui.screens;

import android.os.Bundle;

import com.solrovia.playfi.deezer.ui.widgets.AbsAlbumsFragment;
import com.solrovia.playfi.sdk.deezer.AlbumDataSet2;
import com.solrovia.pr5utility.R;

/**
 * All the albums of an artist.
 */
public class DeezerArtistAlbumsFragment extends AbsAlbumsFragment {

    private long artistId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        artistId = getArguments().getLong("com.solrovia.playfi.deezer.extra.artist_id");
    }

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected int getContextMenuId() {
        // Uses the same context menu resource as the favourite albums screen.
        return R.menu.deezer_album_menu;
    }

    @Override
    protected AlbumDataSet2 loadAlbums(int offset) {
        return deezerManager.getArtistAlbums(artistId, offset);
    }
}
