/*
 * Carries out album menu actions by building a lazy TrackSource for the album and handing it to
 * PlaylistManager: addToPlayQueue queues the loaded tracks, and addToPlaylist turns them into
 * comma-separated ids for the playlist chooser. Favourite changes go to FavoritesManager with the
 * ALBUM type, and showArtist broadcasts the artist so the artist contents screen can open.
 */
package com.solrovia.playfi.qobuz.managers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.qobuz.ui.PlaylistInsertPosition;
import com.solrovia.playfi.sdk.qobuz.Artist;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The actions of an album's menu.
 */
public class AlbumManager {

    private final Context context;
    private final FavoritesManager favoritesManager;
    private final PlaylistManager playlistManager;

    public AlbumManager(Context context, FavoritesManager favoritesManager, PlaylistManager playlistManager) {
        this.context = context;
        this.favoritesManager = favoritesManager;
        this.playlistManager = playlistManager;
    }

    public void addToPlaylist(String albumId, String albumName, LocalBroadcastManager broadcastManager) {
        final PlaylistManager.TrackSource tracks = tracksOf(albumId);
        // The TrackIds wrapper loads the album and joins the track ids only when the chosen
        // playlist change runs, not when the menu is tapped.
        playlistManager.addToPlaylist(new PlaylistManager.TrackIds() {
            @Override
            public String load() throws QobuzException {
                return PlaylistManager.trackIds(tracks.load());
            }
        });
    }

    public void updateFavorite(String albumId, String albumName, String menuTitle) {
        favoritesManager.updateFavorite(albumId, albumName, menuTitle, FavoritesManager.FavoriteType.ALBUM);
    }

    public void addToPlayQueue(String albumId, String albumName, PlaylistInsertPosition position) {
        PlaylistManager.queue(context, albumName, position, tracksOf(albumId));
    }

    public void showArtist(Artist artist, LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent("com.solrovia.playfi.qobuz.artist_contents_fragment");
        intent.putExtra("com.solrovia.playfi.qobuz.extra.artist", artist);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Each load call fetches the album details again, asking for up to ALL_TRACKS tracks from
     * offset 0.
     */
    private static PlaylistManager.TrackSource tracksOf(final String albumId) {
        return new PlaylistManager.TrackSource() {
            @Override
            public List<Track> load() throws QobuzException {
                Track[] tracks = QobuzManager.getInstance().getAlbumDetails(albumId, PlaylistManager.ALL_TRACKS, 0).getTracks().getItems();
                // A missing track array becomes an empty list, so callers can iterate without a
                // null check.
                return tracks == null ? new ArrayList<Track>() : Arrays.asList(tracks);
            }
        };
    }
}
