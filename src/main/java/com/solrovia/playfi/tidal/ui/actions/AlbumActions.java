/*
 * Turns an album's popup menu choices into calls of the shared MediaActions helpers, with
 * Album.class as the kind and the album id passed along. Favourite lookups and toggling, picking a
 * user playlist and queueing all run in the background and report through toasts or local
 * broadcasts. The album id arrives as a string and is parsed to a long where the client needs a
 * number.
 */
package com.solrovia.playfi.tidal.ui.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.tidal.ui.QueuePosition;
import com.solrovia.playfi.tidal.ui.extras.AlbumMenuExtras;

import java.util.Arrays;

/**
 * The actions of an album's popup menu.
 */
public class AlbumActions extends MediaActions {

    public AlbumActions(Context context) {
        super(context);
    }

    public void loadFavoriteState(String albumId, MenuItem menuItem) {
        loadFavoriteState(Album.class, albumId, menuItem);
    }

    public void addToFavorites(String albumId, String name, MenuItem menuItem, AlbumMenuExtras extras, boolean detailScreenShown) {
        // The screen's onAlbumChanged runs only after a toggle succeeds; with no extras, no screen
        // is told.
        toggleFavorite(Album.class, albumId, name, extras == null ? null : extras::onAlbumChanged);
    }

    public void addToPlaylist(final String albumId, String name, Activity activity) {
        // chooseUserPlaylist supplies the uuid and ETag of the playlist the user picked, and the
        // album's tracks are added to that playlist.
        chooseUserPlaylist(activity, name, (uuid, eTag) -> client.addAlbumToPlaylist(Long.parseLong(albumId), uuid, eTag));
    }

    public void showMoreFromArtist(String artistId, String artistName, String pictureUrl, Activity activity) {
        Intent intent = new Intent("com.solrovia.playfi.tidal.artist_contents_fragment");
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", Long.valueOf(artistId));
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistName);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", pictureUrl);
        broadcast(intent);
    }

    public void addToQueue(final String albumId, String name, QueuePosition position) {
        // Only the first page is fetched (limit 100, offset 0), so an album with 120 tracks queues
        // its first 100.
        enqueue(() -> Arrays.asList(client.getAlbumTracks(Long.parseLong(albumId), 100, 0).getTracks()), name, position);
    }
}
