/*
 * Lists one album's tracks. It takes the album id and name from the fragment's arguments, under
 * the same keys that openAlbum's album_contents_fragment broadcast carries.
 */
package com.solrovia.playfi.deezer.ui.screens;

import android.os.Bundle;

import com.solrovia.playfi.deezer.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.TrackDataSet2;

/**
 * The tracks of an album, below a shuffle row.
 */
public class DeezerAlbumContentsFragment extends AbsTracksFragment {

    private long albumId;
    private String albumName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate, since there is no null check here as there is on
        // the charts screen. A missing id reads as 0, and a missing name gives a null title.
        albumId = getArguments().getLong("com.solrovia.playfi.deezer.extra.album_id");
        albumName = getArguments().getString("com.solrovia.playfi.deezer.extra.album_name");
    }

    @Override
    protected CharSequence getTitle() {
        return albumName;
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected boolean isAlbumContent() {
        return true;
    }

    @Override
    protected ListType getListType() {
        return ListType.TYPE_ALBUM;
    }

    @Override
    protected int getOptionsMenuId() {
        return -1;
    }

    @Override
    public TrackDataSet2 loadTracks(DeezerManager deezerManager, int index, Object extra) {
        // The base list's index goes straight to getAlbumTracks; extra is not used.
        return deezerManager.getAlbumTracks(albumId, index);
    }
}
