/*
 * Decides which playlist source this paging list reads: the user's own playlists, the favourites,
 * a search or an editorial list. It decides from the list argument and the query argument, and for
 * the user's own list it adds an options menu to create a playlist. fetchPlaylists checks these
 * cases in a fixed order, and the editorial case uses TidalSectionsFragment's static helpers to
 * get its path and type. A PLAYLISTS_CHANGED local broadcast is heard from onCreate until
 * onDestroy and calls onPlaylistChanged. The fragment is also its own PlaylistMenuExtras, so
 * item-menu actions reach the same reload.
 */
package com.solrovia.playfi.tidal.ui.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.actions.MediaActions;
import com.solrovia.playfi.tidal.ui.actions.PlaylistActions;
import com.solrovia.playfi.tidal.ui.extras.PlaylistMenuExtras;
import com.solrovia.playfi.tidal.ui.widgets.TidalPlaylistListFragment;
import com.solrovia.pr5utility.R;

/**
 * A whole list of playlists: the user's own (which can be created, renamed and deleted), the
 * favourite playlists, or all of a section's playlists (a search's or an editorial list's). The
 * user's and the favourite playlists show again after a change.
 */
public class TidalPlaylistsFragment extends TidalPlaylistListFragment implements PlaylistMenuExtras {

    /**
     * Registered in onCreate and unregistered in onDestroy; every broadcast it receives goes
     * through onPlaylistChanged's list check before anything reloads.
     */
    private final BroadcastReceiver changes = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPlaylistChanged();
        }
    };

    /**
     * Null when the arguments carry no list extra, as for a search or an editorial list;
     * getArguments() must not be null here.
     */
    private String getList() {
        return getArguments().getString(TidalActivity.EXTRA_LIST);
    }

    @Override
    protected boolean isUserPlaylist() {
        return TidalActivity.LIST_USER.equals(getList());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the user's own list asks for the options menu, so onCreateOptionsMenu and the
        // create item run only there.
        setHasOptionsMenu(isUserPlaylist());
        // Unregistering in onDestroy must use the same LocalBroadcastManager, or the receiver
        // would outlive the fragment and keep calling into it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changes, new IntentFilter(MediaActions.PLAYLISTS_CHANGED));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changes);
        super.onDestroy();
    }

    @Override
    protected int getItemMenuRes() {
        // The user's own playlists take their own item menu resource; every other list keeps the
        // parent's.
        return isUserPlaylist() ? R.menu.tidal_user_playlist_menu : super.getItemMenuRes();
    }

    @Override
    protected PlaylistResultSet fetchPlaylists(int offset, int pageSize) throws TidalException {
        Bundle args = getArguments();
        // The list checks come before the query check, so a list argument wins over a query; the
        // service takes the page size before the offset, the reverse of this method's parameters.
        if (isUserPlaylist()) {
            return tidalService.getUserPlaylists(pageSize, offset);
        } else if (TidalActivity.LIST_FAVORITES.equals(getList())) {
            return tidalService.getFavoritePlaylists(pageSize, offset);
        } else if (args.containsKey(TidalActivity.EXTRA_QUERY)) {
            return tidalService.searchPlaylists(args.getString(TidalActivity.EXTRA_QUERY), pageSize, offset);
        }
        // With no list and no query the editorial list is read; for example, arguments without a
        // genre give path "new" and type FEATURED.
        return tidalService.getPlaylistsForType(TidalSectionsFragment.editorialPath(args), TidalSectionsFragment.editorialType(args), pageSize, offset);
    }

    @Override
    protected PlaylistMenuExtras getPlaylistMenuExtras() {
        return this;
    }

    @Override
    public void onPlaylistChanged() {
        // Only lists named by the list argument reload; a search or editorial list ignores the
        // broadcast. The held results are cleared before reloadResults is called.
        if (getList() != null) {
            playlistResults = null;
            reloadResults();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reached only after setHasOptionsMenu(true), which onCreate sets only for the user's own
        // list.
        inflater.inflate(R.menu.tidal_user_playlists_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /** Creates a playlist with the name the user gives. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item is left to the superclass.
        if (item.getItemId() == R.id.tidal_create_playlist) {
            new PlaylistActions(getActivity()).createPlaylist(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected CharSequence getTitleText() {
        // The title follows the same list checks: the user's list, then the favourites, else the
        // generic playlists title.
        return getString(isUserPlaylist() ? R.string.Tidal_My_Playlists
                : TidalActivity.LIST_FAVORITES.equals(getList()) ? R.string.Tidal_Favorite_Playlists : R.string.Tidal_Playlists);
    }
}
