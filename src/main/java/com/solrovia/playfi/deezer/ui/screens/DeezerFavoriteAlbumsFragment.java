/*
 * Lists the current user's favourite albums from the offset the base class passes, and can be
 * cleared and reloaded through reloadContents.
 */
package com.solrovia.playfi.deezer.ui.screens;

import com.solrovia.playfi.deezer.ui.ContentReloader;
import com.solrovia.playfi.deezer.ui.widgets.AbsAlbumsFragment;
import com.solrovia.playfi.sdk.deezer.AlbumDataSet2;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.pr5utility.R;

/**
 * The user's favourite albums.
 */
public class DeezerFavoriteAlbumsFragment extends AbsAlbumsFragment implements ContentReloader {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Deezer_Favorite_Albums);
    }

    @Override
    protected boolean isAlbumFavorite() {
        return true;
    }

    @Override
    protected int getContextMenuId() {
        return R.menu.deezer_album_menu;
    }

    @Override
    protected AlbumDataSet2 loadAlbums(int offset) throws DeezerException {
        return deezerManager.getUserAlbums(deezerManager.getCurrentUser().getUserId(), offset);
    }

    @Override
    public void reloadContents() {
        // Clears the inherited album set before reloadList; the favourite artists and radios
        // screens do the same with their own sets.
        albums = null;
        reloadList();
    }
}
