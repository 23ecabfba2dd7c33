/*
 * Lists the user's playlists in the shared playlist list, paging them from the manager in
 * ascending sort order. It listens for the playlists-changed broadcast from onCreate until
 * onDestroy. Each broadcast discards the cached data set and reloads, so changes made elsewhere
 * show up. Every item the base class builds gets the playlist menu attached.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solrovia.playfi.qobuz.managers.PlaylistManager;
import com.solrovia.playfi.qobuz.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.qobuz.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzConstants;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import java.util.List;

/**
 * The user's own playlists and the ones the user subscribes to, each with its menu. The list
 * reloads whenever the user's playlists change.
 */
public class QobuzUserPlaylistsFragment extends PlaylistListFragment {

    private final BroadcastReceiver playlistsChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cached set is dropped before reload() so the reload does not reuse the old
            // pages.
            playlistDataSet = null;
            reload();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than onResume means changes made while this screen sits
        // in the back stack still trigger a reload; the matching unregister is in onDestroy.
        getBroadcastManager().registerReceiver(playlistsChanged, new IntentFilter(PlaylistManager.ACTION_PLAYLISTS_CHANGED));
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, pairing with the registration in onCreate.
        getBroadcastManager().unregisterReceiver(playlistsChanged);
        super.onDestroy();
    }

    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws QobuzException {
        // The manager call takes limit before offset.
        return qobuzManager.getUserPlaylists(QobuzConstants.SortOrder.ORDER_ASCENDING, limit, offset).getPlaylistDataSet();
    }

    @Override
    protected List<ListItem> setParameter(Object parameter) {
        List<ListItem> items = super.setParameter(parameter);
        for (ListItem item : items) {
            // Each item the base class builds gets the playlist menu, so every row of this list
            // offers the playlist actions.
            item.setMenuResId(R.menu.qobuz_playlist_menu);
        }
        return items;
    }

    @Override
    protected int getDefaultImageRes() {
        return R.drawable.qobuz_album_art_default;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Qobuz_My_Playlists);
    }
}
