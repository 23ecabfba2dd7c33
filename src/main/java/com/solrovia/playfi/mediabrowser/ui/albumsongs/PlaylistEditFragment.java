/*
 * Reorders and trims one playlist, which arrives with its browse category in the fragment
 * arguments. Each load has the playlist read its tracks and hands back the playlist's own list,
 * which the base LoadTask copies under its lock into tracks. pickedPosition links the taps: the
 * first tap stores a row, the second moves that track there through LocalMediaFacade, and a delete
 * clears the pick before it changes the list. Each change is followed by a full reload, so the
 * rows are read back from the playlist.
 */
package com.solrovia.playfi.mediabrowser.ui.albumsongs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrovia.playfi.mediabrowser.ui.MediaBrowserFragment;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.local.BrowseCategory;
import com.solrovia.playfi.sdk.local.LocalPlaylist;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the order of a playlist: a tap picks a track up (its row shows selected), a tap on another
 * row puts it there; a row's delete button takes the track out of the playlist.
 */
public class PlaylistEditFragment extends MediaBrowserFragment {
    private LocalPlaylist playlist;
    private BrowseCategory category;
    /** Position of the track picked up, or -1. */
    private int pickedPosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            playlist = (LocalPlaylist) args.getSerializable("com.solrovia.playfi.mediabrowser.extra.playlist");
            category = (BrowseCategory) args.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }
    }

    @Override
    protected String getFragmentName() {
        return "MediaPlaylistEditFragment";
    }

    @Override
    protected BrowseCategory getCategory() {
        return category;
    }

    @Override
    protected CharSequence getTitle() {
        return playlist.getName();
    }

    /**
     * Overrides loadTracks itself, skipping the base class's loadItems chain. Null without the
     * permission makes LoadTask send the fail action, which onLoadError leaves silent; once the
     * permission is granted, the permission callback reloads.
     */
    @Override
    protected ArrayList<TrackInfo> loadTracks() {
        if (!getPermissionChecker().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return null;
        }
        localMediaQueries.loadPlaylistTracks(playlist);
        return playlist.getTracks();
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.playlist_edit_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.playlist_edit_load_fail";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView view = (TextView) inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        view.setText(R.string.No_songs_playlist);
        return view;
    }

    @Override
    protected List<ListItem> createListItems(Object data) {
        List<ListItem> items = new ArrayList<>();
        // Builds the rows from tracks, one per track in order, so a row's position is its track's
        // index in tracks.
        for (TrackInfo track : tracks) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_DELETE_DRAG);
            item.setTitle(track.getSongName());
            item.setSubtitle(track.getArtistName());
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Example: a tap on row 2 picks it and redraws, so isItemLongClickable marks it; a tap on
        // row 5 then moves the track from 2 to 5 and reloads. Tapping row 2 a second time only
        // drops the pick, though it still reloads.
        if (pickedPosition < 0) {
            pickedPosition = position;
            refreshAdapter(true);
        } else {
            int from = pickedPosition;
            pickedPosition = -1;
            if (from != position) {
                localMediaQueries.movePlaylistTrack(playlist, from, position);
            }
            reload();
        }
    }

    /** The picked-up track's row shows selected. */
    @Override
    protected boolean isItemLongClickable(ListItem item, int position) {
        return position == pickedPosition;
    }

    /** The row's delete button: the track leaves the playlist. */
    @Override
    protected boolean isItemDraggable(ListItem item, int position) {
        // Cleared first because removing a track shifts the later positions: a pick at 4, after
        // deleting row 1, would point at the track that was at 5.
        pickedPosition = -1;
        localMediaQueries.removeTrackFromPlaylist(playlist, tracks.get(position));
        reload();
        return true;
    }
}
