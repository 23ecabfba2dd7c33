package com.solrovia.playfi.deezer.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.deezer.DeezerFavorites.ItemType;
import com.solrovia.playfi.sdk.deezer.Playlist;
import com.solrovia.pr5utility.R;

import java.util.concurrent.Callable;

/**
 * The track menu: adds a track to the favourites, to a playlist (the screen host lets the user pick or create one) or
 * removes it from a playlist, and goes to the track's album or artist. A playlist that changes is told to reload
 * (update_playlist_tracks).
 */
public class DeezerPlaybackController extends MenuActions {

    public DeezerPlaybackController(Context context) {
        super(context);
    }

    public void addTrackToFavorites(final long trackId, String title, String menuTitle) {
        change(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return deezerManager.addFavorite(trackId, ItemType.TRACK);
            }
        }, context.getString(R.string.Deezer_Added_To_Favorites, title));
    }

    /**
     * The menu of a list of track rows names the track's title its source.
     */
    public void addToFavorites(long trackId, String sourceId, String menuTitle) {
        addTrackToFavorites(trackId, sourceId, menuTitle);
    }

    /**
     * Asks the screen host to let the user pick the playlist.
     */
    public void addTrackToPlaylist(long trackId, String title, LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent("com.solrovia.playfi.deezer.add_to_playlist");
        intent.putExtra("com.solrovia.playfi.deezer.extra.track_id", trackId);
        intent.putExtra("com.solrovia.playfi.deezer.extra.track_title", title);
        broadcastManager.sendBroadcast(intent);
    }

    public void addToPlaylist(long trackId, String sourceId, Context context) {
        addTrackToPlaylist(trackId, sourceId, LocalBroadcastManager.getInstance(context));
    }

    /**
     * Adds the track to the picked playlist.
     */
    public void addToPlaylist(final long trackId, String title, final Playlist playlist) {
        change(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deezerManager.addTrackToPlaylist(playlist.getPlaylistId(), trackId);
            }
        }, context.getString(R.string.Deezer_Added_To_Playlist, title, playlist.getPlaylistTitle()));
    }

    /**
     * Creates a playlist of the given name with the track in it.
     */
    public void createPlaylist(final String name, final long trackId, String title) {
        change(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Playlist playlist = deezerManager.createPlaylist(name);
                return playlist != null && deezerManager.addTrackToPlaylist(playlist.getPlaylistId(), trackId);
            }
        }, context.getString(R.string.Deezer_Added_To_Playlist, title, name));
    }

    /**
     * Removes the track from the playlist that the row belongs to (its entry id) and that the row names.
     */
    public void deleteFromPlaylist(final long trackId, final long playlistEntryId, String sourceId, String playlistName) {
        change(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deezerManager.removeTrackFromPlaylist(playlistEntryId, trackId);
            }
        }, context.getString(R.string.Deezer_Removed_From_Playlist, sourceId, playlistName));
    }

    @Override
    protected void onChanged() {
        context.sendBroadcast(new Intent("com.solrovia.playfi.deezer.update_playlist_tracks"));
    }

    public void openAlbum(long albumId, String albumTitle, String thumbnailUrl, String coverUrl, String artistName,
                          LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent("com.solrovia.playfi.deezer.album_contents_fragment");
        intent.putExtra("com.solrovia.playfi.deezer.extra.album_id", albumId);
        intent.putExtra("com.solrovia.playfi.deezer.extra.album_name", albumTitle);
        intent.putExtra("com.solrovia.playfi.deezer.extra.album_image_url", thumbnailUrl);
        intent.putExtra("com.solrovia.playfi.deezer.extra.album_background_image_url", coverUrl);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artistName);
        broadcastManager.sendBroadcast(intent);
    }

    public void goToAlbum(long albumId, String albumName, String albumCover, String backgroundUrl, String artistName, Context context) {
        openAlbum(albumId, albumName, albumCover, backgroundUrl, artistName, LocalBroadcastManager.getInstance(context));
    }

    public void goToArtist(long artistId, String artistName, int albumCount, String imageUrl, Context context) {
        new AlbumMenuActions(context).openArtist(artistId, artistName, albumCount, imageUrl, LocalBroadcastManager.getInstance(context));
    }
}
