/*
 * The playlists tab loads while it is selected: setMenuVisibility records the pager's selection in
 * menuVisible and reloads when the tab becomes visible. onResume reloads again on a return once a
 * list has loaded. loadItems turns each playlist into a TrackInfo carrying its name, id and track
 * count, and buildItems and onItemClick read those same entries from controllerRegistry, which is
 * the base class's tracks list under another name. A tap broadcasts a request to open that
 * playlist's songs.
 */
package com.solrovia.playfi.mediabrowser.ui.category;

import android.content.Intent;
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
 * List page for the playlists category: the phone's playlists with their track counts, read again
 * whenever the page is shown (songs are added to playlists from the other pages). Each entry
 * holds the playlist's name and id as genre name and id.
 */
public class PlaylistsFragment extends MediaBrowserFragment {
    private boolean menuVisible;

    @Override
    protected String getFragmentName() {
        return "MediaPlaylistsFragment";
    }

    @Override
    protected BrowseCategory getCategory() {
        return BrowseCategory.PLAYLISTS;
    }

    @Override
    protected ArrayList<TrackInfo> loadItems() {
        ArrayList<TrackInfo> playlists = null;
        // Without the permission, only the selected tab calls checkPermission, so a tab the user
        // does not see never asks. In that case null goes back and LoadTask sends the fail action.
        if (getPermissionHelper().isGranted() || menuVisible && getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            playlists = new ArrayList<>();
            for (LocalPlaylist playlist : localMediaQueries.getPlaylists()) {
                // The id goes in as String.valueOf and is read back with Long.parseLong in
                // onItemClick.
                playlists.add(new TrackInfo(playlist.getName(), String.valueOf(playlist.getId()), null, null, null, null, null, 0,
                        playlist.getName(), null, localMediaQueries.countPlaylistTracks(playlist)));
            }
        }
        return playlists;
    }

    @Override
    protected boolean isPageVisible() {
        // Also gates the base class's content-changed receiver: a library change reloads this list
        // only while its tab is selected.
        return menuVisible;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        menuVisible = visible;
        // isReadyToLoad needs the list view, so a selection that arrives before the views exist
        // loads nothing here.
        if (menuVisible && isReadyToLoad()) {
            reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from a playlist, which may have been renamed or deleted
        if (menuVisible && isLoaded()) {
            reload();
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView view = (TextView) inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        view.setText(R.string.No_Playlists);
        return view;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.playlists_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.playlists_load_fail";
    }

    @Override
    protected List<ListItem> buildItems(Object data) {
        List<ListItem> listItems = new ArrayList<>();
        for (TrackInfo playlist : controllerRegistry) {
            ListItem listItem = new ListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
            listItem.setTitle(playlist.getGenreName());
            int count = playlist.getNumberOfTracks();
            // A count of 1 takes R.string.Song; any other count, including 0, takes
            // R.string.Songs.
            listItem.setSubtitle(count + " " + getResources().getString(count == 1 ? R.string.Song : R.string.Songs));
            listItems.add(listItem);
        }
        return listItems;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        TrackInfo entry = controllerRegistry.get(position);
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.songs_of_a_playlist_fragment");
        intent.putExtra("com.solrovia.playfi.mediabrowser.extra.playlist", new LocalPlaylist(Long.parseLong(entry.getGenreId()), entry.getGenreName()));
        intent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", BrowseCategory.PLAYLISTS);
        getBroadcastContext().sendBroadcast(intent);
    }
}
