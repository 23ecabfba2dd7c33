package com.solrovia.playfi.tidal.ui.screens;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.actions.MediaActions;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

/**
 * A playlist's tracks, numbered, to play from any of them. In the user's own playlist a track can
 * also be removed or moved to the top; the edit names the ETag that the tracks were read with.
 */
public class TidalPlaylistContentsFragment extends AbsTracksFragment implements DetailFragment {

    private String getUuid() {
        return getArguments().getString("com.solrovia.playfi.tidal.extra.playlist_uuid");
    }

    private boolean isUserPlaylist() {
        return getArguments().getBoolean("com.solrovia.playfi.tidal.extra.IS_USER_PLAYLIST", false);
    }

    @Override
    protected ListType getListType() {
        return ListType.TYPE_PLAYLIST;
    }

    @Override
    protected int getItemMenuResId() {
        return isUserPlaylist() ? R.menu.tidal_user_playlist_track_menu : super.getItemMenuResId();
    }

    @Override
    public TrackResultSet fetchTracks(TidalApiClient apiClient, int limit, int offset, Object parameter) throws TidalException {
        return apiClient.getPlaylistTracks(getUuid(), limit, offset);
    }

    @Override
    protected CharSequence getTitleText() {
        return getArguments().getString("com.solrovia.playfi.tidal.extra.playlist_name");
    }

    @Override
    protected boolean onPopupItemSelected(PopupMenu popupMenu, MenuItem menuItem, ListItem listItem, final int position) {
        final String eTag = mTracksResultSet != null ? mTracksResultSet.getETag() : null;
        final TidalApiClient client = TidalApiClient.getInstance();
        if (menuItem.getItemId() == R.id.tidal_remove_from_playlist) {
            edit(() -> client.removeTracksFromPlaylist(getUuid(), eTag, String.valueOf(position)));
            return true;
        } else if (menuItem.getItemId() == R.id.tidal_move_to_top) {
            edit(() -> client.moveTracksInPlaylist(getUuid(), eTag, String.valueOf(position), "0"));
            return true;
        }
        return super.onPopupItemSelected(popupMenu, menuItem, listItem, position);
    }

    /** Runs the edit of this playlist, then shows its tracks again (with the new ETag), as do the lists of playlists. */
    private void edit(MediaActions.Work change) {
        mediaActions.run(change, result -> {
            mTracksResultSet = null;
            reloadResults();
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(MediaActions.PLAYLISTS_CHANGED));
        });
    }
}
