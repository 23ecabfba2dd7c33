/*
 * Column-name lists passed as the projection argument of MediaStore queries, so that each query
 * over playlists, songs, artists, albums or playlist members returns only the listed columns.
 * LocalPlaylist queries playlist members with PLAYLIST_MEMBER_PROJECTION, sorted by PLAY_ORDER,
 * both to build its track list and to count its tracks.
 */
package com.solrovia.playfi.sdk.local;

import android.provider.MediaStore;

/**
 * Readers look columns up by name through Cursor.getColumnIndex, so the order inside an array does
 * not matter, but every column a reader asks for must be listed. LocalPlaylist.loadTracks reads
 * ARTIST, ARTIST_ID, ALBUM, ALBUM_ID, AUDIO_ID, TITLE, DATA, _ID and PLAY_ORDER, and removing any
 * of them makes getColumnIndex return -1. ALBUM_SUMMARY_PROJECTION is ALBUM_PROJECTION without
 * ALBUM_ART. The member projection is the song columns plus AUDIO_ID and PLAY_ORDER, where
 * AUDIO_ID is the song's own id and _ID is the member row's id.
 */
public class LocalMediaColumns {


    /**
     * Playlist projection to obtain <i>LocalMediaContentProvider</i> play lists
     */
    static final String[] PLAYLIST_PROJECTION = new String[] {
            MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME,
    };

    /**
     * Song projection to obtain <i>LocalMediaContentProvider</i> songs
     */
    static final String[] SONG_PROJECTION = new String[] {
            MediaStore.Audio.AudioColumns._ID,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ARTIST_ID,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.TITLE_KEY,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.DISPLAY_NAME,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AudioColumns.IS_MUSIC,
            MediaStore.Audio.AudioColumns.TRACK,
            MediaStore.Audio.AudioColumns.IS_PODCAST,
    };

    /**
     * Artist projection to obtain <i>LocalMediaContentProvider</i> artists
     */
    static final String[] ARTIST_PROJECTION = new String[] {
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST_KEY,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
    };

    /**
     * Album projection to obtain <i>LocalMediaContentProvider</i> albums
     */
    static final String[] ALBUM_PROJECTION = new String[] {
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM_KEY,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.ALBUM_ART,
    };

    /**
     * Album summary projection to obtain <i>LocalMediaContentProvider</i> album summaries
     */
    static final String[] ALBUM_SUMMARY_PROJECTION = new String[] {
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM_KEY,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ARTIST
    };

    /**
     * Playlist member projection to obtain <i>LocalMediaContentProvider</i> member tracks of specific playlist
     */
    static final String[] PLAYLIST_MEMBER_PROJECTION = new String[] {
            MediaStore.Audio.Playlists.Members._ID,
            MediaStore.Audio.Playlists.Members.ALBUM,
            MediaStore.Audio.Playlists.Members.ALBUM_ID,
            MediaStore.Audio.Playlists.Members.ARTIST,
            MediaStore.Audio.Playlists.Members.ARTIST_ID,
            MediaStore.Audio.Playlists.Members.TITLE,
            MediaStore.Audio.Playlists.Members.TITLE_KEY,
            MediaStore.Audio.Playlists.Members.DATA,
            MediaStore.Audio.Playlists.Members.DISPLAY_NAME,
            MediaStore.Audio.Playlists.Members.DURATION,
            MediaStore.Audio.Playlists.Members.IS_MUSIC,
            MediaStore.Audio.Playlists.Members.IS_PODCAST,
            MediaStore.Audio.Playlists.Members.TRACK,
            MediaStore.Audio.Playlists.Members.AUDIO_ID,
            MediaStore.Audio.Playlists.Members.PLAY_ORDER
    };

}
