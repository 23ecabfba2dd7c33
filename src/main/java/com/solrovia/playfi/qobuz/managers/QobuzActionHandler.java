/*
 * Carries out a track menu's actions by passing each one to the manager that owns it. Favourites
 * go to the favorites manager, adding to a playlist or to the play queue goes to the playlist
 * manager, and opening an artist goes to the album manager. Opening an album is done here, with a
 * local broadcast that the hosting activity turns into the album screen.
 */
package com.solrovia.playfi.qobuz.managers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.qobuz.ui.PlaylistInsertPosition;
import com.solrovia.playfi.sdk.qobuz.Artist;
import com.solrovia.playfi.sdk.qobuz.Track;

import java.util.Collections;
import java.util.List;

/**
 * The actions of a track's menu.
 */
public class QobuzActionHandler {

    private final Context context;
    private final FavoritesManager favoritesManager;
    private final PlaylistManager playlistManager;
    private final AlbumManager albumManager;

    public QobuzActionHandler(Context context, FavoritesManager favoritesManager, PlaylistManager playlistManager, AlbumManager albumManager) {
        this.context = context;
        this.favoritesManager = favoritesManager;
        this.playlistManager = playlistManager;
        this.albumManager = albumManager;
    }

    public void addToPlaylist(final String trackId, String trackTitle, LocalBroadcastManager broadcastManager) {
        // The track ID is handed over as a loader that the playlist manager calls when it needs
        // the IDs, not as a plain value.
        playlistManager.addToPlaylist(new PlaylistManager.TrackIds() {
            @Override
            public String load() {
                return trackId;
            }
        });
    }

    public void updateFavorite(String trackId, String trackTitle, String menuTitle) {
        // The favourite is always marked as a track; both titles go to the favorites manager
        // unchanged.
        favoritesManager.updateFavorite(trackId, trackTitle, menuTitle, FavoritesManager.FavoriteType.TRACK);
    }

    public void addToPlayQueue(final Track track, PlaylistInsertPosition position) {
        // The source loads a list holding only this track, and the title is passed separately for
        // the manager's own use.
        PlaylistManager.queue(context, track.getTitle(), position, new PlaylistManager.TrackSource() {
            @Override
            public List<Track> load() {
                return Collections.singletonList(track);
            }
        });
    }

    public void showArtist(Artist artist, LocalBroadcastManager broadcastManager) {
        albumManager.showArtist(artist, broadcastManager);
    }

    public void showAlbum(Track track, LocalBroadcastManager broadcastManager) {
        // This action and the extra key must match the entry QobuzActivity maps to the album
        // screen and the key that screen reads from its arguments.
        Intent intent = new Intent("com.solrovia.playfi.qobuz.album_contents_fragment");
        intent.putExtra("com.solrovia.playfi.qobuz.extra.album", track.getAlbum());
        broadcastManager.sendBroadcast(intent);
    }
}
