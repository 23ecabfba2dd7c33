/*
 * Handles a playlist's popup menu and the user's own playlists through MediaActions: favourite
 * lookup and toggle, copying tracks into another user playlist, creating, deleting, renaming and
 * queueing. Each successful change toasts the name and broadcasts PLAYLISTS_CHANGED, so screens
 * that list playlists can load them again. Delete and rename send the eTag the caller passes in,
 * which is the ETag its list was read with.
 */
package com.solrovia.playfi.tidal.ui.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.tidal.ui.QueuePosition;
import com.solrovia.playfi.tidal.ui.extras.PlaylistMenuExtras;
import com.solrovia.pr5utility.R;

import java.util.Arrays;

/**
 * The actions of a playlist's popup menu. Edits of the user's own playlists name the ETag that the
 * list was read with, so an edit of a playlist changed meanwhile is refused.
 */
public class PlaylistActions extends MediaActions {

    public PlaylistActions(Context context) {
        super(context);
    }

    public void loadFavoriteState(String uuid, MenuItem menuItem) {
        loadFavoriteState(Playlist.class, uuid, menuItem);
    }

    public void addToFavorites(String uuid, String name, MenuItem menuItem, PlaylistMenuExtras extras, boolean detailScreenShown) {
        toggleFavorite(Playlist.class, uuid, name, extras == null ? null : extras::onPlaylistChanged);
    }

    /** Adds the playlist's tracks to another of the user's playlists. */
    public void addToPlaylist(final String uuid, String name, Activity activity) {
        // The lambda's first argument is the target the user chose in the dialog, while uuid is
        // the playlist whose tracks are copied.
        chooseUserPlaylist(activity, name, (target, eTag) -> client.addPlaylistToPlaylist(target, uuid, eTag));
    }

    /** Creates a playlist with the name the user gives. */
    public void createPlaylist(Context dialogContext) {
        // askName passes on only trimmed, non-empty text, so a blank entry makes no service call.
        askName(dialogContext, R.string.Tidal_New_Playlist, "", title -> run(() -> client.createPlaylist(title, ""), result -> {
            toast(context.getString(R.string.Tidal_Playlist_Created, title));
            broadcast(new Intent(PLAYLISTS_CHANGED));
        }));
    }

    public void deletePlaylist(Context dialogContext, final String uuid, final String name, final String eTag) {
        // The delete runs only after the user confirms with OK; Cancel closes the dialog without
        // any call.
        new AlertDialog.Builder(dialogContext).setTitle(R.string.Tidal_Delete_Playlist)
                .setMessage(context.getString(R.string.Tidal_Delete_Playlist_Message, name))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> run(() -> client.deletePlaylist(uuid, eTag), result -> {
                    toast(context.getString(R.string.Tidal_Playlist_Deleted, name));
                    broadcast(new Intent(PLAYLISTS_CHANGED));
                }))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public void renamePlaylist(Context dialogContext, final String uuid, String name, final String eTag) {
        // The dialog opens filled with the current name, so the user edits it instead of typing it
        // again.
        askName(dialogContext, R.string.Tidal_Rename_Playlist, name, title -> run(() -> client.renamePlaylist(uuid, title, eTag), result -> {
            toast(context.getString(R.string.Tidal_Playlist_Renamed, title));
            broadcast(new Intent(PLAYLISTS_CHANGED));
        }));
    }

    public void addToQueue(final String uuid, String name, QueuePosition position, Activity activity) {
        // As with albums, only the first 100 tracks (limit 100, offset 0) are queued.
        enqueue(() -> Arrays.asList(client.getPlaylistTracks(uuid, 100, 0).getTracks()), name, position);
    }
}
