/*
 * Carries out a track's popup menu: favourite lookup and toggle, adding to a user playlist, adding
 * to and removing from the queue, track radio, and opening the artist, album or track info
 * screens. Service work goes through MediaActions.run and its toasts. The navigation methods only
 * send local broadcasts that carry ids and names as intent extras, for the host to open a screen.
 * Track ids arrive as strings and are parsed to int; artist and album ids are parsed to long.
 */
package com.solrovia.playfi.tidal.ui.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.QueuePosition;
import com.solrovia.playfi.tidal.ui.extras.TrackMenuExtras;
import com.solrovia.pr5utility.R;

import java.util.Arrays;
import java.util.Collections;

/**
 * The actions of a track's popup menu.
 */
public class TrackActions extends MediaActions {

    public TrackActions(Context context) {
        super(context);
    }

    public void loadFavoriteState(String trackId, MenuItem menuItem) {
        loadFavoriteState(Track.class, trackId, menuItem);
    }

    public void addToFavorites(String trackId, String name, MenuItem menuItem, final TrackMenuExtras extras, boolean detailScreenShown) {
        toggleFavorite(Track.class, trackId, name, extras == null ? null : extras::onTrackChanged);
    }

    public void addToPlaylist(final String trackId, String name, Activity activity) {
        chooseUserPlaylist(activity, name, (uuid, eTag) -> client.addTracksToPlaylist(uuid, trackId));
    }

    /** Removes the queue's track at the position. */
    public void removeFromQueue(String trackId, String name, int position, TrackMenuExtras extras, Activity activity) {
        // Unlike the other actions, this calls the client directly on the calling thread. It then
        // toasts with the activity and tells the screen to reload through onTrackChanged.
        client.removeFromQueue(position);
        Toast.makeText(activity, context.getString(R.string.Tidal_Removed_From_Queue, name), Toast.LENGTH_SHORT).show();
        if (extras != null) {
            extras.onTrackChanged();
        }
    }

    /** Plays tracks like this one: the artist's other tracks and tracks of the same lists. */
    public void playTrackRadio(final String trackId, Activity activity) {
        // Asks for 50 radio tracks from offset 0 and plays them from the first through playTracks,
        // which opens Now Playing on success.
        run(() -> client.getTrackRadio(Integer.parseInt(trackId), 50, 0),
                result -> playTracks(Arrays.asList(((TrackResultSet) result).getTracks()), 0));
    }

    /**
     * Here the picture URL comes before the artist name, the reverse of
     * AlbumActions.showMoreFromArtist; the extras sent are the same.
     */
    public void showMoreFromArtist(String artistId, String pictureUrl, String artistName, Activity activity) {
        Intent intent = new Intent("com.solrovia.playfi.tidal.artist_contents_fragment");
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", Long.valueOf(artistId));
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistName);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", pictureUrl);
        broadcast(intent);
    }

    /**
     * The album id is sent as a long, under the key that TidalAlbumContentsFragment reads with
     * getLong; the album name sent along becomes that screen's title.
     */
    public void showMoreFromAlbum(String albumId, String pictureUrl, String albumName, String artistName, Activity activity) {
        Intent intent = new Intent("com.solrovia.playfi.tidal.album_contents_fragment");
        intent.putExtra("com.solrovia.playfi.tidal.extra.album_id", Long.valueOf(albumId));
        intent.putExtra("com.solrovia.playfi.tidal.extra.album_name", albumName);
        intent.putExtra("com.solrovia.playfi.tidal.extra.album_image_url", pictureUrl);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistName);
        broadcast(intent);
    }

    public void addToQueue(final String trackId, String name, QueuePosition position) {
        // The single track is wrapped in a one-element list, so it takes the same enqueue path as
        // albums and playlists.
        enqueue(() -> Collections.singletonList(client.getTrack(Integer.parseInt(trackId))), name, position);
    }

    public void showTrackInfo(String trackId, String name, Activity activity) {
        Intent intent = new Intent("com.solrovia.playfi.tidal.track_info_fragment");
        // The id is boxed as an Integer, so the receiver has to read it as an int extra.
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_id", Integer.valueOf(trackId));
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_name", name);
        broadcast(intent);
    }
}
