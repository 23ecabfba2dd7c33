/*
 * Carries out a track menu's commands against the service singleton. Playlist, library and
 * favourites edits run through RhapsodyUiManager.ServiceCall: it calls the service off the main
 * thread, then toasts and notifies listeners on the main thread, or shows the error dialog. Queue
 * edits call the service directly, and the artist and album entries only send a local broadcast
 * naming the target screen with its ids. For the library and favourites, isRemoval reads the menu
 * item's current title to choose between add and remove, so one entry works both ways.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.solrovia.playfi.rhapsody.ui.listener.FavoritesActionListener;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.pr5utility.R;

import java.util.Collections;

/**
 * The actions of a track's menu: the play queue, playlists, the library and favourites, and the
 * artist's and album's screens. An item that the list already holds ("Remove from ..." as the
 * menu item's title) is removed instead of added, and the list's listener is told.
 */
public class RhapsodyTrackActions {

    /** Local broadcast of a playlist's tracks having changed (extra: playlist_id). */
    public static final String PLAYLIST_CHANGED = "com.solrovia.playfi.rhapsody.playlist_changed";

    /**
     * Used for toasts and strings, and passed to each ServiceCall, which shows the error dialog
     * only when this is an Activity.
     */
    private final Context context;
    /**
     * The singleton is taken once, when the actions are built.
     */
    private final RhapsodyService service = RhapsodyService.getInstance();

    /**
     * Package-private: instances come from RhapsodyUiManager.getTrackActions.
     */
    RhapsodyTrackActions(Context context) {
        this.context = context;
    }

    public void addToQueue(final RhapsodyTrack track, final String trackName) {
        // A null track adds nothing and shows no toast.
        if (track != null) {
            // The single track is wrapped in a list for the service's list-taking call.
            service.addTracks(Collections.singletonList(track), true);
            Toast.makeText(context, context.getString(R.string.Rhapsody_Added_To_Queue, trackName), Toast.LENGTH_SHORT).show();
        }
    }

    public void addToPlaylist(final String trackId, final String trackName, final LocalBroadcastManager broadcastManager) {
        // Nothing is added until the user picks a playlist from the dialog, which lists at most
        // the first 100. Cancelling ends the action.
        RhapsodyUiManager.choosePlaylist(context, new RhapsodyUiManager.PlaylistChoice() {
            @Override
            public void onChosen(final RhapsodyPlaylist playlist) {
                new RhapsodyUiManager.ServiceCall(context) {
                    @Override
                    boolean call() throws RhapsodyException {
                        return service.addTrackToPlaylist(playlist.getId(), trackId);
                    }

                    @Override
                    void done(boolean answer) {
                        // The toast and the broadcast follow any normal return of the call; only a
                        // RhapsodyException leads to the error dialog.
                        toast(R.string.Rhapsody_Added_To_Playlist, trackName, playlist.getName());
                        // The broadcast carries the playlist id, so a screen showing that playlist
                        // can reload.
                        broadcastManager.sendBroadcast(new Intent(PLAYLIST_CHANGED).putExtra("playlist_id", playlist.getId()));
                    }
                }.execute();
            }
        });
    }

    /**
     * Removes the track at the position of the playlist; the playlist's screen reloads (and then
     * shows its empty view when that was the last track).
     */
    public void removeFromPlaylist(final String playlistId, final String playlistName, final String trackId, final String trackName,
                                   final int position, final LocalBroadcastManager broadcastManager, boolean showEmpty) {
        new RhapsodyUiManager.ServiceCall(context) {
            @Override
            boolean call() throws RhapsodyException {
                // The service gets the track's position along with the track and playlist ids.
                return service.removeTrackFromPlaylist(position, trackId, playlistId);
            }

            @Override
            void done(boolean answer) {
                toast(R.string.Rhapsody_Removed_From_Playlist, trackName, playlistName);
                // The same PLAYLIST_CHANGED broadcast as addToPlaylist, with the playlist's id.
                broadcastManager.sendBroadcast(new Intent(PLAYLIST_CHANGED).putExtra("playlist_id", playlistId));
            }
        }.execute();
    }

    /** Takes the track at the position out of the play queue. */
    public void removeFromQueue(String trackId, String trackName, int position, FavoritesActionListener listener) {
        // Removal goes by position alone and runs on the calling thread without a ServiceCall, so
        // the toast follows at once and no error dialog is shown.
        service.removeFromQueue(position);
        Toast.makeText(context, context.getString(R.string.Rhapsody_Removed_From_Queue, trackName), Toast.LENGTH_SHORT).show();
    }

    public void addToLibrary(final String trackId, final String trackName, MenuItem menuItem, final FavoritesActionListener listener,
                             String albumId, String artistId) {
        // Add or remove is decided from the title at tap time, before the task runs.
        final boolean remove = isRemoval(context, menuItem, R.string.Rhapsody_Remove_From_Library);
        new RhapsodyUiManager.ServiceCall(context) {
            @Override
            boolean call() throws RhapsodyException {
                return remove ? service.removeTrackFromLibrary(trackId) : service.addTrackToLibrary(trackId);
            }

            @Override
            void done(boolean answer) {
                // There are three outcomes: removed; added when the service answers true; "already
                // in library" when it answers false.
                toast(remove ? R.string.Rhapsody_Removed_From_Library : answer ? R.string.Rhapsody_Added_To_Library
                        : R.string.Rhapsody_Already_In_Library, trackName);
                // A removal tells the listener to drop the track. A real add marks the
                // "MyMusicTracksFragment" list stale, so that screen reloads once when next shown,
                // since consumeRefresh clears the mark. An add answered false changes nothing.
                if (remove && listener != null) {
                    listener.notifyLibraryTrackRemoved();
                } else if (answer) {
                    RhapsodyUiManager.getInstance().getRefreshRegistry().requestRefresh("MyMusicTracksFragment");
                    if (listener != null) {
                        listener.onLibraryChanged();
                    }
                }
            }
        }.execute();
    }

    public void addToFavorites(final String trackId, final String trackName, MenuItem menuItem, final FavoritesActionListener listener) {
        // The same toggle as addToLibrary, read from the favourites removal title.
        final boolean remove = isRemoval(context, menuItem, R.string.Rhapsody_Remove_From_Favorites);
        new RhapsodyUiManager.ServiceCall(context) {
            @Override
            boolean call() throws RhapsodyException {
                return remove ? service.removeTrackFromFavorites(trackId) : service.addTrackToFavorites(trackId);
            }

            @Override
            void done(boolean answer) {
                // Unlike the library, the add toast does not depend on the service's answer.
                toast(remove ? R.string.Rhapsody_Removed_From_Favorites : R.string.Rhapsody_Added_To_Favorites, trackName);
                // Only a removal is reported to the listener; an add notifies no list.
                if (remove && listener != null) {
                    listener.notifyFavoriteTrackRemoved();
                }
            }
        }.execute();
    }

    public void showMoreFromArtist(String artistId, String artistName, LocalBroadcastManager broadcastManager, boolean queueMode) {
        // Opens the artist's screen by a local broadcast carrying its id and name.
        Intent intent = new Intent("com.solrovia.playfi.rhapsody.artist_contents_fragment");
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", artistId);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", artistName);
        broadcastManager.sendBroadcast(intent);
    }

    public void showMoreFromAlbum(String albumId, String albumName, String artistName, LocalBroadcastManager broadcastManager, boolean queueMode) {
        Intent intent = new Intent("com.solrovia.playfi.rhapsody.album_contents_fragment");
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.album_id", albumId);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.album_name", albumName);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", artistName);
        // The album screen is opened with search left enabled.
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
        broadcastManager.sendBroadcast(intent);
    }

    /** The menu is gone; nothing of it is kept. */
    public void onMenuDismissed(String trackId) {
    }

    /** Whether the menu item offers to remove (its title is the given text) rather than add. */
    static boolean isRemoval(Context context, MenuItem menuItem, int removeTitleResId) {
        // A null item or title means add. contentEquals compares the localized removal text with
        // the title as any CharSequence, so an item titled exactly with that string, such as a
        // "Remove from Library" title, counts as a removal.
        return menuItem != null && menuItem.getTitle() != null && context.getString(removeTitleResId).contentEquals(menuItem.getTitle());
    }
}
