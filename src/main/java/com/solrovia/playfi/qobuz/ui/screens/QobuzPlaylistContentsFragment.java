/*
 * Fills the shared track list with the tracks of one playlist. The playlist comes from the
 * fragment's arguments, and each page is fetched by asking the manager for that playlist with its
 * tracks included. The playlist's name titles the screen, while the base class drives paging and
 * the menus.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qobuz.Playlist;
import com.solrovia.playfi.sdk.qobuz.QobuzConstants;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.TrackDataSet;
import com.solrovia.pr5utility.R;

/**
 * A playlist's tracks, to play from any of them, all or shuffled.
 */
public class QobuzPlaylistContentsFragment extends AbsTracksFragment {

    private Playlist getPlaylist() {
        // Reads the serialized Playlist stored under the playlist extra. Both the page fetch and
        // the title depend on this argument having been set.
        return (Playlist) getArguments().getSerializable("com.solrovia.playfi.qobuz.extra.playlist");
    }

    @Override
    protected ItemType getItemType() {
        return ItemType.TYPE_PLAYLIST;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.qobuz_tracks_menu;
    }

    @Override
    public TrackDataSet getTracks(QobuzManager qobuzManager, int offset, int limit, Object parameter) throws QobuzException {
        // The manager takes limit before offset, the reverse of this method's parameters, and it
        // takes the playlist id as a string.
        return qobuzManager.getPlaylist(String.valueOf(getPlaylist().getPlaylistId()), QobuzConstants.PlaylistExtra.EXTRA_TRACKS, limit, offset).getTrackDataSet();
    }

    @Override
    protected int getContextMenuResId() {
        return R.menu.qobuz_track_menu;
    }

    @Override
    protected CharSequence getTitleText() {
        return getPlaylist().getName();
    }
}
