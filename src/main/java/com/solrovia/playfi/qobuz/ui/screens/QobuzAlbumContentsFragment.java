/*
 * Lists an album's tracks, page by page, through the album details call, with the album taken from
 * the arguments that the album broadcast supplies.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qobuz.Album;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.TrackDataSet;
import com.solrovia.pr5utility.R;

/**
 * An album's tracks, to play from any of them, all or shuffled.
 */
public class QobuzAlbumContentsFragment extends AbsTracksFragment {

    private Album getAlbum() {
        // Read from the arguments on each call, under the key QobuzActionHandler.showAlbum puts it
        // in.
        return (Album) getArguments().getSerializable("com.solrovia.playfi.qobuz.extra.album");
    }

    @Override
    protected ItemType getItemType() {
        return ItemType.TYPE_ALBUM;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.qobuz_tracks_menu;
    }

    @Override
    public TrackDataSet getTracks(QobuzManager qobuzManager, int offset, int limit, Object parameter) throws QobuzException {
        // The SDK call takes limit before offset, the reverse of this method's parameters; for
        // example, the second page of 20 passes limit 20, then offset 20.
        return qobuzManager.getAlbumDetails(getAlbum().getAlbumId(), limit, offset).getTracks();
    }

    @Override
    protected int getContextMenuResId() {
        return R.menu.qobuz_track_menu;
    }

    @Override
    protected CharSequence getTitleText() {
        return getAlbum().getAlbumName();
    }
}
