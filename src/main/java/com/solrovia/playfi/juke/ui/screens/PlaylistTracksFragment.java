/*
 * Reuses JukeTracksFragment's list and menu handling for a playlist, loading the playlist's
 * entries and turning them into tracks. The playlist_type argument decides how the entries are
 * fetched and what the context menu is given. getPendingName returns a fixed mark, so the
 * inherited refreshTabs reloads the list on resume after the playlist changed.
 */
package com.solrovia.playfi.juke.ui.screens;

import android.content.Intent;

import com.solrovia.playfi.juke.ui.JukeContextMenuDialogFragment;
import com.solrovia.playfi.juke.ui.PlaylistType;
import com.solrovia.playfi.sdk.juke.EntryDataSet;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.TrackDataSet;
import com.solrovia.pr5utility.R;

/**
 * The tracks of a playlist (its entries at user_playlist_entries): the user's own, or a public one.
 */
public class PlaylistTracksFragment extends JukeTracksFragment {

    private PlaylistType getPlaylistType() {
        return (PlaylistType) getArguments().getSerializable(EXTRA + "playlist_type");
    }

    @Override
    protected TrackDataSet loadTracks() throws JukeException {
        String url = getArguments().getString(EXTRA + "user_playlist_entries");
        // CREATED_BY_ME uses getEntries; any other type, including none, uses getEntriesPage, both
        // on the same url.
        EntryDataSet entries = getPlaylistType() == PlaylistType.CREATED_BY_ME ? jukeManager.getEntries(url) : jukeManager.getEntriesPage(url);
        return jukeManager.getTracksFromEntries(entries);
    }

    @Override
    protected CharSequence getTitle() {
        return getArguments().getString(EXTRA + "playlist_name");
    }

    @Override
    protected ListType getListType() {
        return ListType.TYPE_PLAYLIST;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.juke_contents_menu;
    }

    @Override
    protected String getPendingName() {
        // One mark is shared by every playlist screen: whichever open playlist list reaches
        // refreshTabs first consumes it.
        return "PlaylistTracksFragment";
    }

    @Override
    protected void putMenuExtras(Intent intent) {
        intent.putExtra(EXTRA + "context_menu_title", getArguments().getString(EXTRA + "playlist_name"));
        intent.putExtra(EXTRA + "context_menu_type", JukeContextMenuDialogFragment.ContextMenuType.PLAYLIST_CONTENTS);
        intent.putExtra(EXTRA + "playlist_type", getPlaylistType());
    }
}
