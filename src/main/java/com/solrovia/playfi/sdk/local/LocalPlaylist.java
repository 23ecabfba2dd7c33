package com.solrovia.playfi.sdk.local;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solrovia.playfi.sdk.controller.TrackInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class represents the Android {@link android.provider.MediaStore.Audio.Playlists}.
 */
public class LocalPlaylist implements Serializable {
    /**
     * Tag and prefix for SdkLogger. The prefix goes in front of the message text, and the tag is
     * passed separately.
     */
    private final String logTag = "PlayFi-Playlist";
    private final String logPrefix = "Playlist - ";

    /**
     * Playlist id
     */
    private long id;

    /**
     * Playlist name
     */
    private String name;

    /**
     * List of tracks that belong to this playlist
     */
    private ArrayList<TrackInfo> tracks;

    /**
     * Constructor for a new {@link LocalPlaylist} object with the given parameters
     *
     * @param id   the id of the playlist to be created
     * @param name the name of the playlist to be created
     */
    public LocalPlaylist(long id, String name) {
        this.id = id;
        this.name = name;
        // Starts empty. Only loadTracks fills it, and each load replaces the whole contents.
        this.tracks = new ArrayList<>();
    }

    /**
     * Set the id of the playlist
     *
     * @param id the id of the playlist
     */
    void setId(long id) {
        this.id = id;
    }

    /**
     * Get the id of the playlist
     *
     * @return the id of the playlist
     */
    public long getId() {
        return id;
    }

    /**
     * Set the name of the playlist
     *
     * @param name the name of the playlist
     */
    void setName(String name) {
        this.name = name;
    }

    /**
     * Get the name of the playlist
     *
     * @return the name of the playlist
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the list of {@link TrackInfo} objects that belong to this playlist
     *
     * @return the list of {@link TrackInfo} objects that belong to this playlist
     */
    public ArrayList<TrackInfo> getTracks() {
        // Returns the live list, not a copy. Changes made by callers show here, and the next
        // loadTracks clears them.
        return this.tracks;
    }

    /**
     * Loads all tracks that belong to this playlist
     */
    void loadTracks(Context context) {
        TrackInfo tempTrack;
        // Members of this playlist on the "external" volume, keyed by this playlist's id.
        Uri playlistTrackUri = MediaStore.Audio.Playlists.Members.getContentUri("external", this.getId());
        // Sorted by PLAY_ORDER so the list follows the playlist's order. The query can return
        // null.
        Cursor playlistCursor = context.getContentResolver().query(playlistTrackUri, LocalMediaColumns.PLAYLIST_MEMBER_PROJECTION, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        // Every track gets this same fixed string for album art. No art is looked up per track.
        String albumArtUri = "albumArtURI";

        // Empty the list of tracks
        tracks.clear();

        //noinspection ConstantConditions
        if (playlistCursor != null) {
            playlistCursor.moveToFirst();
            int position = 0;

            // Needed because the do-while reads a row before it moves. On an empty cursor,
            // moveToFirst fails and that first read would have no row.
            if (playlistCursor.getCount() > 0) {
                do {
                    // Each track carries the playlist name and the playlist id as text, e.g. id 42
                    // becomes "42", followed by the member row's fields. AUDIO_ID is the media
                    // item, and _ID is the row within the playlist.
                    tempTrack = new TrackInfo(
                            this.getName(), "" + this.getId(),
                            playlistCursor.getString(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST)),
                            playlistCursor.getString(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST_ID)),
                            playlistCursor.getString(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM)),
                            playlistCursor.getString(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID)),
                            albumArtUri,
                            playlistCursor.getLong(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)),
                            playlistCursor.getString(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE)),
                            playlistCursor.getString(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA)),
                            playlistCursor.getLong(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists.Members._ID)),
                            playlistCursor.getInt(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER))
                    );

                    tracks.add(tempTrack);
                    position++;
                } while (playlistCursor.moveToNext());
            }

            playlistCursor.close();
        } else {
            // tracks was cleared before this check, so a null cursor leaves the playlist with no
            // tracks rather than stale ones.
            SdkLogger.logError(logTag, logPrefix + "Cursor was NULL!");
        }
    }

    /**
     * Gets the track count of the playlist represented by this object
     *
     * @param context the context of the caller
     * @return the number of tracks in this playlist
     */
    int countTracks(Context context) {
        int count = 0;
        Uri playlistTrackUri = MediaStore.Audio.Playlists.Members.getContentUri("external", this.getId());
        Cursor playlistCursor = context.getContentResolver().query(playlistTrackUri, LocalMediaColumns.PLAYLIST_MEMBER_PROJECTION, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);

        //noinspection ConstantConditions
        if (playlistCursor != null) {
            // Only the row count is used. A null cursor yields 0 with nothing logged, unlike
            // loadTracks.
            count = playlistCursor.getCount();
            playlistCursor.close();
        }

        return count;
    }
}
