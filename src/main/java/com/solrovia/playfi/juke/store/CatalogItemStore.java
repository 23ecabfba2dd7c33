package com.solrovia.playfi.juke.store;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.juke.Link;
import com.solrovia.pr5utility.R;

/**
 * The catalog items the screens act on: a track put into or taken out of My Music, and an album or artist opened.
 */
public class CatalogItemStore extends LibraryStore {

    public CatalogItemStore(Context context) {
        super(context);
    }

    /**
     * Adds the track to My Music, or removes it when the menu item said so.
     *
     * @param favoriteUrl The track's favourite link.
     * @param playUrl     The track's play link.
     * @param name        The track's name, for the message.
     * @param menuText    The text of the chosen menu item.
     */
    public void toggleTrackFavorite(String favoriteUrl, String playUrl, String name, String menuText) {
        boolean remove = context.getString(R.string.Remove_From_My_Music).equals(menuText);
        change(favoriteUrl, remove, context.getString(remove ? R.string.Juke_Removed_From_My_Music : R.string.Juke_Added_To_My_Music, name),
                "JukeFavoriteTracks", "JukeFavoriteArtists");
    }

    /** Opens the album's tracks. */
    public void openAlbum(String album, String artist, String albumUrl, String imageUrl, String favoriteAlbumUrl,
                          LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent("com.solrovia.playfi.juke.album_contents_fragment");
        intent.putExtra("com.solrovia.playfi.juke.extra.album_name", album);
        intent.putExtra("com.solrovia.playfi.juke.extra.artist_name", artist);
        intent.putExtra("com.solrovia.playfi.juke.extra.album_catalog_url", albumUrl);
        intent.putExtra("com.solrovia.playfi.juke.extra.album_image_url", imageUrl);
        intent.putExtra("com.solrovia.playfi.juke.extra.user_favorite_album", favoriteAlbumUrl);
        intent.putExtra("com.solrovia.playfi.juke.extra.album_track_favorite", true);
        broadcastManager.sendBroadcast(intent);
    }

    /** Opens the artist's page. */
    public void openArtist(String name, Link[] links, LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent("com.solrovia.playfi.juke.artist_fragment");
        intent.putExtra("com.solrovia.playfi.juke.extra.artist_name", name);
        intent.putExtra("com.solrovia.playfi.juke.extra.artist_url", links);
        intent.putExtra("com.solrovia.playfi.juke.extra.is_artist_favorite", false);
        broadcastManager.sendBroadcast(intent);
    }
}
