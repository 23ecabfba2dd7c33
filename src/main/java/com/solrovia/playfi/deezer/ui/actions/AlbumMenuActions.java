/*
 * Album menu handlers. A favourite change goes through the inherited change(), which runs it in
 * the background and toasts the outcome; because onChanged is not overridden here, the navigator's
 * screen then reloads. Opening an artist is a local broadcast.
 */
package com.solrovia.playfi.deezer.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.deezer.DeezerFavorites.ItemType;
import com.solrovia.pr5utility.R;

import java.util.concurrent.Callable;

/**
 * The album menu: adds an album to the favourites or, under the "Delete Album" title, removes it; opens its artist.
 */
public class AlbumMenuActions extends MenuActions {

    public AlbumMenuActions(Context context) {
        super(context);
    }

    public void addAlbumToFavorites(String menuTitle, final long albumId, String albumTitle) {
        // Decided on the calling thread before the background work starts. A title equal to the
        // Delete Album string removes the album; any other title, null included, adds it.
        final boolean remove = context.getString(R.string.Delete_Album).equals(menuTitle);
        change(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return remove ? deezerManager.removeFavorite(albumId, ItemType.ALBUM) : deezerManager.addFavorite(albumId, ItemType.ALBUM);
            }
        }, context.getString(remove ? R.string.Deezer_Removed_From_Favorites : R.string.Deezer_Added_To_Favorites, albumTitle));
    }

    public void openArtist(long artistId, String artistName, int albumCount, String imageUrl, LocalBroadcastManager broadcastManager) {
        // Sent only through the given local broadcast manager, so only receivers registered with
        // it hear launch_artist_tracks.
        Intent intent = new Intent("com.solrovia.playfi.deezer.launch_artist_tracks");
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artistId);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artistName);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_number_of_albums", albumCount);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_image_url", imageUrl);
        broadcastManager.sendBroadcast(intent);
    }
}
