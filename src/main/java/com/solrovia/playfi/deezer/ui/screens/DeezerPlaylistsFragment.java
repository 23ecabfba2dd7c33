/*
 * Loads the favourite-playlist set on a BackgroundTask and turns it into rows: the
 * favourite-tracks playlist, then the user's own playlists, then friends' playlists. Each row
 * carries its Playlist as data. A tap sends that playlist in a local broadcast to open its
 * contents. The popup menu, offered only on own playlists, deletes the playlist off the main
 * thread and then reloads. reloadContents runs once the activity is created and again after every
 * delete attempt, and it is also this screen's ContentReloader entry point.
 */
package com.solrovia.playfi.deezer.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.solrovia.playfi.deezer.ui.ContentReloader;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.FavoritePlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.Playlist;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's playlists: the favourite tracks first, then the user's own (which the user may delete) and those of
 * friends. One opens its tracks.
 */
public class DeezerPlaylistsFragment extends BaseListFragment2 implements ContentReloader {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.My_Playlists);
    }

    @Override
    protected int getTheme() {
        return R.style.Theme_Deezer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load; the list stays as it is until the task posts its result.
        reloadContents();
    }

    @Override
    public void reloadContents() {
        new BackgroundTask<Void, Void, FavoritePlaylistDataSet>() {
            @Override
            protected FavoritePlaylistDataSet doInBackground(Void... params) {
                try {
                    return DeezerManager.getInstance().getFavoritePlaylists();
                } catch (DeezerException e) {
                    // A failed fetch yields null, which leaves the current list unchanged instead
                    // of clearing it.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(FavoritePlaylistDataSet playlists) {
                // Also drops the result if the fragment was detached while loading, since
                // getString and setListItems need an attached fragment.
                if (playlists == null || !isAdded()) {
                    return;
                }
                List<ListItem> items = new ArrayList<>();
                // The favourite-tracks playlist may be absent; when present it gets a fixed title
                // instead of its own, and no menu.
                if (playlists.getFavoritePlaylist() != null) {
                    items.add(item(playlists.getFavoritePlaylist(), getString(R.string.Favorite_Tracks), false));
                }
                for (Playlist playlist : playlists.getMyPlaylists()) {
                    items.add(item(playlist, playlist.getPlaylistTitle(), true));
                }
                for (Playlist playlist : playlists.getFriendsPlaylists()) {
                    items.add(item(playlist, playlist.getPlaylistTitle(), false));
                }
                setListItems(items);
            }
        }.execute();
    }

    private ListItem item(Playlist playlist, String title, boolean own) {
        // own picks the row type that has a context menu; e.g. a friend's playlist gets
        // LIST_ITEM_TEXT_SUBTEXT and menu id -1.
        ListItem item = new ListItem(own ? ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU : ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        item.setTitle(title);
        // The track count is passed twice, once to choose the plural form and once as the format
        // argument; e.g. 1 picks the singular form and 12 the plural, each showing the number.
        item.setSubtitle(getResources().getQuantityString(R.plurals.Tracks, playlist.getNoOfTracks(), playlist.getNoOfTracks()));
        // Rows that are not the user's own get -1 in place of a menu resource.
        item.setMenuResId(own ? R.menu.deezer_playlist_menu : -1);
        item.setData(playlist);
        return item;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // The contents screen is opened by whoever receives this local broadcast; the Playlist
        // travels as an Intent extra.
        Intent intent = new Intent("com.solrovia.playfi.deezer.playlist_contents_fragment");
        intent.putExtra("com.solrovia.playfi.deezer.extra.playlist_object", (Playlist) item.getData());
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected boolean onPopupMenuItemClick(PopupMenu menu, MenuItem menuItem, final ListItem item, int position) {
        // menuItem is not inspected, so every entry of this menu leads to deletion; the delete
        // call runs on the background thread.
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return DeezerManager.getInstance().deletePlaylist((Playlist) item.getData());
            }

            @Override
            protected void onPostExecute(Boolean deleted) {
                // Skips the toast and reload if the fragment left while the delete ran.
                if (!isAdded()) {
                    return;
                }
                // Reports success with the playlist's title, or a generic failure; the list is
                // reloaded in both cases so it reflects the server.
                Toast.makeText(getAppContext(), deleted ? getString(R.string.Deezer_Playlist_Deleted, item.getTitle())
                        : getString(R.string.Deezer_Change_Failed), Toast.LENGTH_SHORT).show();
                reloadContents();
            }
        }.execute();
        // Tells the base class the click was handled.
        return true;
    }
}
