/*
 * Runs an album's menu actions against the Rhapsody service. Each action is a
 * RhapsodyUiManager.ServiceCall: call() makes the service request and done() receives its boolean
 * answer. Adding to a playlist first asks the user to pick a playlist and then broadcasts that the
 * playlist changed. Adding to the library asks the My Music albums screen to reload and tells the
 * listener. Adding to the queue fetches the album's tracks and appends them.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import com.solrovia.playfi.rhapsody.ui.listener.LibraryMenuListener;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.pr5utility.R;

import java.util.Arrays;

/**
 * The actions of an album's menu: add it to a playlist, to the library or to the play queue.
 */
public class AlbumActionHandler {

    private final Context context;
    /**
     * The service singleton is fetched once per handler and shared by every call.
     */
    private final RhapsodyService service = RhapsodyService.getInstance();

    AlbumActionHandler(Context context) {
        this.context = context;
    }

    public void addToPlaylist(final String albumId, final String albumName, final LocalBroadcastManager broadcastManager) {
        // Nothing is sent to the service until the user has picked a playlist; the call is built
        // inside that choice.
        RhapsodyUiManager.choosePlaylist(context, new RhapsodyUiManager.PlaylistChoice() {
            @Override
            public void onChosen(final RhapsodyPlaylist playlist) {
                new RhapsodyUiManager.ServiceCall(context) {
                    @Override
                    boolean call() throws RhapsodyException {
                        return service.addAlbumToPlaylist(playlist.getId(), albumId);
                    }

                    @Override
                    void done(boolean answer) {
                        // done() does not look at the answer here. The toast names the album and
                        // the chosen playlist, and the broadcast carries the playlist's id.
                        toast(R.string.Rhapsody_Added_To_Playlist, albumName, playlist.getName());
                        broadcastManager.sendBroadcast(new Intent(RhapsodyTrackActions.PLAYLIST_CHANGED).putExtra("playlist_id", playlist.getId()));
                    }
                }.execute();
            }
        });
    }

    /**
     * Adds the album to the library (the service answers whether it was not there yet); the
     * library's albums then reload.
     */
    public void addToLibrary(final String albumId, final String albumName, MenuItem menuItem, final LibraryMenuListener listener, String artistId) {
        new RhapsodyUiManager.ServiceCall(context) {
            @Override
            boolean call() throws RhapsodyException {
                return service.addAlbumToLibrary(albumId);
            }

            @Override
            void done(boolean answer) {
                // A false answer means the album was already in the library, so only an actual
                // addition triggers the reload and the listener.
                toast(answer ? R.string.Rhapsody_Added_To_Library : R.string.Rhapsody_Already_In_Library, albumName);
                if (answer) {
                    // This tag matches the one RhapsodyActivity gives the library albums screen,
                    // which is how the request finds that screen.
                    RhapsodyUiManager.getInstance().getRefreshRegistry().requestRefresh("MyMusicAlbumsFragment");
                    if (listener != null) {
                        listener.onLibraryChanged();
                    }
                }
            }
        }.execute();
    }

    /** Adds the album's tracks (the first 50) at the end of the play queue. */
    public void addToQueue(final String albumId, final String albumName) {
        new RhapsodyUiManager.ServiceCall(context) {
            @Override
            boolean call() throws RhapsodyException {
                // Only the first page is requested, 50 tracks from offset 0, so tracks past the
                // fiftieth are not added.
                RhapsodyTrackResultSet tracks = service.getAlbumTracks(albumId, 0, 50);
                if (tracks == null || tracks.getTracks() == null) {
                    // Returning false leaves done() without a toast.
                    return false;
                }
                service.addTracks(Arrays.asList(tracks.getTracks()), true);
                return true;
            }

            @Override
            void done(boolean answer) {
                if (answer) {
                    toast(R.string.Rhapsody_Added_To_Queue, albumName);
                }
            }
        }.execute();
    }

    /** The menu opens: the add's answer tells whether the album is in the library already. */
    public void prepareAlbumMenu(String albumId) {
    }

    public void onPopupDismissed(String albumId) {
    }
}
