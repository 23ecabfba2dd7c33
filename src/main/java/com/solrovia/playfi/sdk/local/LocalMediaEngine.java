/*
 * Browses the phone's music in the Android MediaStore, edits its playlists, and plays local tracks
 * in a zone through a play queue. Browse lists are queried on the first request and kept per
 * category in a map until a refresh or reset. Callers start a list on the PlayFiPlayQueue, which
 * has tracks played through playTrack. A successful play records the zone and registers this
 * engine as the zone's player listener, and onPlaybackEnded then moves the queue to its next
 * track. The single instance must be initialized with a context before any query, because every
 * query goes through that context's content resolver.
 */
package com.solrovia.playfi.sdk.local;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.Pair;

import com.solrovia.playfi.queue.PlayFiPlayQueue;
import com.solrovia.playfi.queue.PlayQueueResult;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayModeEnum;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone's own music: browses the Android MediaStore ("external" volume), keeps the play queue
 * of local tracks and plays it in a zone through the player, which streams each file to the
 * zone's speaker. Playlists are the MediaStore's own. Every TrackInfo of a list carries the list
 * it came from in its genre name and id (an album's tracks the album, a playlist's the playlist),
 * the way LocalPlaylist fills its tracks; the screens compare it with the playing track's.
 */
class LocalMediaEngine implements com.solrovia.playfi.queue.PlaybackController, PlaybackController, PlayerStateListener {
    private static final String LOG_TAG = "PlayFi-LocalMedia";

    private final PlayFiPlayQueue playQueue = new PlayFiPlayQueue("LocalMedia", this);
    private final PlayerManager playerManager = PlayerManager.getInstance();
    /** Lists loaded once and kept until a caller asks for a refresh, by browse category (the screens load them at once). */
    private final Map<BrowseCategory, ArrayList<TrackInfo>> lists = new ConcurrentHashMap<>();
    /**
     * Filters stay in the order they were first set; a key set again keeps its first position and
     * takes the new value.
     */
    private final Map<String, String> filters = new LinkedHashMap<>();
    private Context context;
    /**
     * Only stored and read back here, except that playFromSource sets it to SONGS.
     */
    private BrowseCategory category;
    /**
     * Zone of the last successful playTrack; it is null until then, so pause and resume do nothing
     * and clearQueue passes null.
     */
    private ZoneType zone;

    static LocalMediaEngine getInstance() {
        return EngineHolder.INSTANCE;
    }

    /** Takes the app's context and hands the player the playback hooks of local media. */
    void initialize(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no screen's
        // context; before this call resolver() throws a NullPointerException on every query.
        this.context = context.getApplicationContext();
        // The player is handed LocalPlaybackManager's instance under event 391747, the same event
        // code KKBoxPlayer uses for its own hooks.
        playerManager.sendEvent(391747, new Object[]{LocalPlaybackManager.getInstance()});
    }

    void reset() {
        // Dropping the cached lists makes the next get of each category query the MediaStore
        // again.
        lists.clear();
        filters.clear();
    }

    // ------------------------------------------------------------------ browsing

    private ContentResolver resolver() {
        return context.getContentResolver();
    }

    /** Rows of the query as tracks stamped with the list they belong to; a null cursor gives none. */
    private ArrayList<TrackInfo> queryTracks(Uri uri, String selection, String[] args, String listName, String listId) {
        ArrayList<TrackInfo> tracks = new ArrayList<>();
        // Each track query first runs a full album query to map album id to art URI; a track whose
        // album id is not in that map gets null art.
        Map<String, String> art = albumArt();
        // A null selection means all rows; rows come in the MediaStore's default track order.
        Cursor cursor = resolver().query(uri, LocalMediaColumns.SONG_PROJECTION, selection, args, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            SdkLogger.logError(LOG_TAG, "queryTracks - cursor was NULL for " + uri);
            return tracks;
        }
        // Each row becomes one track whose genre name and id hold the given list name and id, for
        // example "" and "" for the whole song list.
        while (cursor.moveToNext()) {
            String albumId = string(cursor, MediaStore.Audio.AudioColumns.ALBUM_ID);
            tracks.add(new TrackInfo(listName, listId,
                    string(cursor, MediaStore.Audio.AudioColumns.ARTIST), string(cursor, MediaStore.Audio.AudioColumns.ARTIST_ID),
                    string(cursor, MediaStore.Audio.AudioColumns.ALBUM), albumId, art.get(albumId),
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID)),
                    string(cursor, MediaStore.Audio.AudioColumns.TITLE), string(cursor, MediaStore.Audio.AudioColumns.DATA)));
        }
        cursor.close();
        return tracks;
    }

    /**
     * Lookup is by column name, so the column must be in the query's projection.
     */
    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    private Map<String, String> albumArt() {
        Map<String, String> art = new HashMap<>();
        for (TrackInfo album : queryAlbums(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI)) {
            art.put(album.getAlbumId(), album.getAlbumArtURI());
        }
        return art;
    }

    /**
     * Albums come back as TrackInfo rows whose genre name, album name and song name all hold the
     * album's name, with album id and art filled in and audio id 0; the uri chooses all albums or
     * a single artist's.
     */
    private ArrayList<TrackInfo> queryAlbums(Uri uri) {
        ArrayList<TrackInfo> albums = new ArrayList<>();
        Cursor cursor = resolver().query(uri, LocalMediaColumns.ALBUM_PROJECTION, null, null, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = string(cursor, MediaStore.Audio.Albums.ALBUM);
                albums.add(new TrackInfo(name, null, string(cursor, MediaStore.Audio.Albums.ARTIST), null, name,
                        string(cursor, MediaStore.Audio.Albums._ID), string(cursor, MediaStore.Audio.Albums.ALBUM_ART), 0, name, null));
            }
            cursor.close();
        }
        return albums;
    }

    /** The list of the category, queried again when forceRefresh or when not loaded yet. */
    private ArrayList<TrackInfo> cached(BrowseCategory listCategory, boolean forceRefresh) {
        ArrayList<TrackInfo> list = lists.get(listCategory);
        // A forced refresh replaces the stored list, while callers that still hold the old list
        // keep the old contents.
        if (forceRefresh || list == null) {
            list = load(listCategory);
            lists.put(listCategory, list);
        }
        return list;
    }

    private ArrayList<TrackInfo> load(BrowseCategory listCategory) {
        // Each category builds rows in its own shape; FOLDERS, and any category not named here,
        // falls to the default case.
        switch (listCategory) {
            case SONGS:
                // IS_MUSIC != 0 keeps only rows the MediaStore marks as music; list name and id
                // are empty because the whole collection is the list.
                return queryTracks(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0", null, "", "");
            case PODCASTS:
                return queryTracks(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns.IS_PODCAST + " != 0", null, "", "");
            case ALBUMS:
                return queryAlbums(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI);
            case ARTISTS: {
                ArrayList<TrackInfo> artists = new ArrayList<>();
                Cursor cursor = resolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, LocalMediaColumns.ARTIST_PROJECTION, null, null, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = string(cursor, MediaStore.Audio.Artists.ARTIST);
                        // Artist rows carry the name as genre, artist and song name, the artist
                        // id, and the artist's track count as the eleventh argument.
                        artists.add(new TrackInfo(name, null, name, string(cursor, MediaStore.Audio.Artists._ID), null, null, null, 0, name, null,
                                cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS))));
                    }
                    cursor.close();
                }
                return artists;
            }
            case GENRES: {
                ArrayList<TrackInfo> genres = new ArrayList<>();
                Cursor cursor = resolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null, MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = string(cursor, MediaStore.Audio.Genres.NAME);
                        // The genre's MediaStore id goes into the genre id slot, which
                        // getSongsByGenre matches against.
                        genres.add(new TrackInfo(name, string(cursor, MediaStore.Audio.Genres._ID), null, null, null, null, null, 0, name, null));
                    }
                    cursor.close();
                }
                return genres;
            }
            default: {
                // Folders: one row per folder that holds songs, named by its last path segment and
                // standing for its first song (whose folder URI is the folder).
                Map<String, TrackInfo> folders = new LinkedHashMap<>();
                // All audio rows are scanned with no selection, so podcasts and other non-music
                // files also produce folders; the LinkedHashMap keeps folders in the order their
                // first song appears.
                for (TrackInfo song : queryTracks(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, "", "")) {
                    String folder = song.getFolderURI();
                    // Each folder is kept once; for example, two songs in /music/rock give a
                    // single row named rock, with the first song's art and URI.
                    if (folder != null && !folders.containsKey(folder)) {
                        String name = new File(folder).getName();
                        folders.put(folder, new TrackInfo(name, folder, null, null, null, null, song.getAlbumArtURI(), 0, name, song.getSongURI()));
                    }
                }
                return new ArrayList<>(folders.values());
            }
        }
    }

    ArrayList<TrackInfo> getSongs(boolean forceRefresh) {
        return cached(BrowseCategory.SONGS, forceRefresh);
    }

    ArrayList<TrackInfo> getArtists(boolean forceRefresh) {
        return cached(BrowseCategory.ARTISTS, forceRefresh);
    }

    ArrayList<TrackInfo> getAlbums(boolean forceRefresh) {
        return cached(BrowseCategory.ALBUMS, forceRefresh);
    }

    ArrayList<TrackInfo> getGenres(boolean forceRefresh) {
        return cached(BrowseCategory.GENRES, forceRefresh);
    }

    ArrayList<TrackInfo> getFolders(boolean forceRefresh) {
        return cached(BrowseCategory.FOLDERS, forceRefresh);
    }

    ArrayList<TrackInfo> getPodcasts(boolean forceRefresh) {
        return cached(BrowseCategory.PODCASTS, forceRefresh);
    }

    ArrayList<TrackInfo> getSongsByArtist(String artistId) {
        // The query passes a null list name; stamp then renames each track after the first row's
        // artist, or "" when no row matches, and sets the artist id as list id.
        ArrayList<TrackInfo> songs = queryTracks(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns.ARTIST_ID + " = ?", new String[]{artistId}, null, artistId);
        return stamp(songs, songs.isEmpty() ? "" : songs.get(0).getArtistName(), artistId);
    }

    /**
     * A count runs the full query and builds every track, so it costs as much as fetching the
     * list.
     */
    int countSongsByArtist(String artistId) {
        return getSongsByArtist(artistId).size();
    }

    ArrayList<TrackInfo> getAlbumsOfArtist(String artistId) {
        // The artist id must parse as a long, or parseLong throws NumberFormatException.
        return queryAlbums(MediaStore.Audio.Artists.Albums.getContentUri("external", Long.parseLong(artistId)));
    }

    int countArtistAlbums(String artistId) {
        return getAlbumsOfArtist(artistId).size();
    }

    ArrayList<TrackInfo> getSongsByAlbum(String albumId) {
        // Like getSongsByArtist: the list is named after the first row's album, or "" when there
        // are no rows.
        ArrayList<TrackInfo> songs = queryTracks(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns.ALBUM_ID + " = ?", new String[]{albumId}, null, albumId);
        return stamp(songs, songs.isEmpty() ? "" : songs.get(0).getAlbumName(), albumId);
    }

    int countSongsByAlbum(String albumId) {
        return getSongsByAlbum(albumId).size();
    }

    ArrayList<TrackInfo> getSongsByGenre(String genreId) {
        String name = "";
        // The name comes from the cached genre list, which is loaded if needed; the last genre
        // with that id wins, and an unknown id leaves the name "".
        for (TrackInfo genre : getGenres(false)) {
            if (genre.getGenreId().equals(genreId)) {
                name = genre.getGenreName();
            }
        }
        // Tracks are read from that genre's members URI, so genreId must parse as a long.
        return queryTracks(MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genreId)), null, null, name, genreId);
    }

    int countSongsByGenre(String genreId) {
        return getSongsByGenre(genreId).size();
    }

    ArrayList<TrackInfo> getSongsByFolder(String folder) {
        ArrayList<TrackInfo> songs = new ArrayList<>();
        // Every track is queried and then filtered in memory by exact folder match; the list name
        // is the folder's last segment, for example "rock" for /music/rock, and the list id is
        // empty.
        for (TrackInfo song : queryTracks(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, new File(folder).getName(), "")) {
            if (song.getFolderURI() != null && song.getFolderURI().equals(folder)) {
                songs.add(song);
            }
        }
        return songs;
    }

    int countSongsByFolder(String folder) {
        return getSongsByFolder(folder).size();
    }

    /**
     * Songs whose title, artist or album holds the key; filterToLoad, when given, names the one
     * column to look in.
     */
    ArrayList<TrackInfo> getSongsBySearchKey(String key, String filterToLoad) {
        // filterToLoad goes into the SQL text as a column name, so it must be a column of the
        // audio table.
        String[] columns = filterToLoad != null ? new String[]{filterToLoad}
                : new String[]{MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM};
        StringBuilder selection = new StringBuilder();
        String[] args = new String[columns.length];
        // With the three default columns this builds "title LIKE ? OR artist LIKE ? OR album LIKE
        // ?", with each argument "%key%"; a % or _ inside the key still acts as a LIKE wildcard.
        for (int i = 0; i < columns.length; i++) {
            selection.append(i > 0 ? " OR " : "").append(columns[i]).append(" LIKE ?");
            args[i] = "%" + key + "%";
        }
        // The key itself becomes the list name of the tracks found.
        return queryTracks(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection.toString(), args, key, "");
    }

    int countSongsBySearchKey(String key) {
        return getSongsBySearchKey(key, null).size();
    }

    private static ArrayList<TrackInfo> stamp(ArrayList<TrackInfo> tracks, String listName, String listId) {
        ArrayList<TrackInfo> stamped = new ArrayList<>();
        // New tracks are built rather than the given ones changed; every passed field except genre
        // name and id is copied from the source track.
        for (TrackInfo t : tracks) {
            stamped.add(new TrackInfo(listName, listId, t.getArtistName(), t.getArtistId(), t.getAlbumName(), t.getAlbumId(),
                    t.getAlbumArtURI(), t.getAudioId(), t.getSongName(), t.getSongURI()));
        }
        return stamped;
    }

    void setFilter(String key, String value) {
        filters.put(key, value);
    }

    String getCurrentFilter() {
        // Renders the map's text, for example {artist=5, album=12} after setting artist and then
        // album.
        return filters.toString();
    }

    BrowseCategory getCategory() {
        return category;
    }

    void setCategory(BrowseCategory category) {
        this.category = category;
    }

    // ------------------------------------------------------------------ playlists

    List<LocalPlaylist> getPlaylists() {
        List<LocalPlaylist> playlists = new ArrayList<>();
        Cursor cursor = resolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, LocalMediaColumns.PLAYLIST_PROJECTION, null, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are read by position, so PLAYLIST_PROJECTION must list the id first and
                // the name second.
                playlists.add(new LocalPlaylist(cursor.getLong(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return playlists;
    }

    /** Creates the playlist under its name and gives it its new id. */
    void addPlaylist(LocalPlaylist playlist) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, playlist.getName());
        Uri uri = resolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // When the insert returns null, the playlist keeps the id it had.
        if (uri != null) {
            playlist.setId(ContentUris.parseId(uri));
        }
    }

    void loadPlaylistTracks(LocalPlaylist playlist) {
        playlist.loadTracks(context);
    }

    int countPlaylistTracks(LocalPlaylist playlist) {
        return playlist.countTracks(context);
    }

    int addTrackToPlaylist(LocalPlaylist playlist, TrackInfo track) {
        List<TrackInfo> tracks = new ArrayList<>();
        tracks.add(track);
        return addTracksToPlaylist(playlist, tracks);
    }

    /** Appends the tracks that the playlist does not hold yet; returns how many were added. */
    int addTracksToPlaylist(LocalPlaylist playlist, List<TrackInfo> tracks) {
        // Tracks are reloaded first, so membership and play order reflect the MediaStore now
        // rather than an older load.
        playlist.loadTracks(context);
        List<Long> present = new ArrayList<>();
        int order = 0;
        for (TrackInfo member : playlist.getTracks()) {
            present.add(member.getAudioId());
            // New tracks go after the highest play order; for example, members at orders 0 and 3
            // give the next track 4, and an empty playlist starts at 0.
            order = Math.max(order, member.getPlayOrder() + 1);
        }
        int added = 0;
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId());
        for (TrackInfo track : tracks) {
            // Tracks already present, or repeated in the given list, are skipped; a failed insert
            // still uses up its play order number.
            if (!present.contains(track.getAudioId())) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, track.getAudioId());
                values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order++);
                if (resolver().insert(members, values) != null) {
                    present.add(track.getAudioId());
                    added++;
                }
            }
        }
        return added;
    }

    int removeTrackFromPlaylist(LocalPlaylist playlist, TrackInfo track) {
        // Deletes every member row with the track's audio id and returns the number of rows
        // removed.
        return resolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId()),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{String.valueOf(track.getAudioId())});
    }

    boolean movePlaylistTrack(LocalPlaylist playlist, int startPos, int endPos) {
        return MediaStore.Audio.Playlists.Members.moveItem(resolver(), playlist.getId(), startPos, endPos);
    }

    /** The id of the playlist of that name, or -1. */
    int getPlaylistIdByName(String playlistName) {
        for (LocalPlaylist playlist : getPlaylists()) {
            if (playlist.getName().equals(playlistName)) {
                // The first playlist with exactly that name wins, and its long id is cut to an
                // int.
                return (int) playlist.getId();
            }
        }
        return -1;
    }

    /**
     * Renames the playlist: -1 for a blank name, -2 for a name another playlist has; else the
     * playlist (and the given object) takes the name and its id is returned.
     */
    int renamePlaylist(LocalPlaylist playlist, String newName) {
        if (newName == null || newName.trim().isEmpty()) {
            return -1;
        }
        // The name check is exact and includes the playlist itself, so renaming a playlist to its
        // current name gives -2.
        if (getPlaylistIdByName(newName) != -1) {
            return -2;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, newName);
        if (resolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlist.getId())}) < 1) {
            // An update that matched no row also gives -1, and the object then keeps its old name.
            return -1;
        }
        playlist.setName(newName);
        return (int) playlist.getId();
    }

    int deletePlaylist(LocalPlaylist playlist) {
        // Returns the number of playlist rows deleted, which is 0 for an unknown id.
        return resolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists._ID + " = ?",
                new String[]{String.valueOf(playlist.getId())});
    }

    List<TrackInfo> getPlaylistTracksByName(String name) {
        for (LocalPlaylist playlist : getPlaylists()) {
            if (playlist.getName().equals(name)) {
                // Only the first playlist with that name is loaded; an unknown name gives a new
                // empty list.
                playlist.loadTracks(context);
                return playlist.getTracks();
            }
        }
        return new ArrayList<>();
    }

    /** The now-playing queue follows a playlist that changed its id. */
    void renameNowPlayingPlaylist(String oldId, String newId) {
        playQueue.updateCurrentPlayQueuePlaylistId(oldId, newId);
    }

    // ------------------------------------------------------------------ queue and playback

    PlayerTypes.PlayerResult playList(List<TrackInfo> trackList, int currentTrackIndex, ZoneType zoneType) {
        // The queue gets its own copy of the list, so later changes to the caller's list do not
        // reach it.
        return toPlayerResult(playQueue.startTracks(new ArrayList<>(trackList), currentTrackIndex, zoneType));
    }

    PlayerTypes.PlayerResult playTrackAt(int currentIndex, ZoneType zoneType) {
        return toPlayerResult(playQueue.startCurrentPlayQueueFromIndex(currentIndex, zoneType));
    }

    /** Plays all the phone's songs, shuffled when asked. */
    boolean playFromSource(PlayerTypes.Source source, ZoneType zoneType, boolean randomMode) {
        // Uses the cached song list, loading it on the first call; a source other than local
        // media, or an empty library, plays nothing and gives false.
        ArrayList<TrackInfo> songs = getSongs(false);
        if (source != PlayerTypes.Source.LOCAL_MEDIA || songs.isEmpty()) {
            return false;
        }
        playQueue.setShuffleEnabled(randomMode);
        category = BrowseCategory.SONGS;
        // A shuffled start picks a random index from 0 to size-1, for example 0 to 41 for 42
        // songs.
        return playList(songs, randomMode ? new java.util.Random().nextInt(songs.size()) : 0, zoneType) == PlayerTypes.PlayerResult.NO_ERROR;
    }

    boolean play(boolean isShuffle, ZoneType zoneType) {
        return playFromSource(PlayerTypes.Source.LOCAL_MEDIA, zoneType, isShuffle);
    }

    boolean stop(ZoneType zoneType) {
        // Reports true whatever the player did.
        playerManager.stop(zoneType);
        return true;
    }

    void pause() {
        if (zone != null) {
            playerManager.pause(zone);
        }
    }

    void resume() {
        if (zone != null) {
            playerManager.resume(zone);
        }
    }

    List<TrackInfo> getCurrentQueue() {
        return playQueue.getActivePlayQueue();
    }

    int getQueueLength() {
        // The length comes from getPlayQueue, not from the active queue that getCurrentQueue
        // returns.
        return playQueue.getPlayQueue().size();
    }

    void addTrack(TrackInfo track, ZoneType zoneType) {
        playQueue.addTrackToEndOfQueue(track, zoneType);
    }

    /** Removes the track (the first entry with its URI) from the queue. */
    void removeTrack(TrackInfo track, ZoneType zoneType) {
        // Tracks match by song URI, so the first entry with that URI is removed and later copies
        // stay; with no match the queue is left as it is.
        List<TrackInfo> queue = playQueue.getActivePlayQueue();
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getSongURI().equals(track.getSongURI())) {
                playQueue.removeTrackFromQueue(i, zoneType);
                return;
            }
        }
    }

    void insertTrack(TrackInfo track, int insertIndex, ZoneType zoneType) {
        playQueue.addTrackToIndexInQueue(track, insertIndex, zoneType);
    }

    /** The track at the position of the active queue, and whether it is the one playing. */
    Pair<TrackInfo, Boolean> getTrackAt(int trackIndex, ZoneType zoneType) {
        List<TrackInfo> queue = playQueue.getActivePlayQueue();
        if (trackIndex < 0 || trackIndex >= queue.size()) {
            return new Pair<>(null, false);
        }
        // The flag is true only when the position is the queue's current index and the zone is
        // playing or paused.
        return new Pair<>(queue.get(trackIndex), trackIndex == playQueue.getCurrentIndex() && (playerManager.isPlaying(zoneType) || playerManager.isPaused(zoneType)));
    }

    int getCurrentIndex() {
        return playQueue.getCurrentIndex();
    }

    void setModes(boolean setShuffle, boolean setRepeat) {
        // Shuffle is changed only when it differs from the queue's; repeat is always set, with
        // true giving REPEAT_ALL, and the player's shuffle flag for local media follows as well.
        if (setShuffle != playQueue.isShuffleEnabled()) {
            playQueue.setShuffleEnabled(setShuffle);
        }
        playQueue.setRepeatMode(setRepeat ? PlayModeEnum.REPEAT_ALL : PlayModeEnum.REPEAT_OFF);
        playerManager.setShuffleEnabled(PlayerTypes.MediaType.LOCAL_MEDIA, setShuffle);
    }

    boolean isShuffling() {
        return playQueue.isShuffleEnabled();
    }

    boolean isRepeating() {
        return playQueue.getRepeatMode() != PlayModeEnum.REPEAT_OFF;
    }

    void clearQueue() {
        // Clears for the zone of the last successful play, which is null before any play.
        playQueue.clearPlayQueue(zone);
    }

    PlaybackController getPlaybackState() {
        return this;
    }

    void moveTrack(int startPosition, int endPosition) {
        playQueue.movePlayQueueItem(startPosition, endPosition);
    }

    /** The list name of the tracks in the queue: the context the current track plays in. */
    String getCurrentGenreName() {
        // Read from the first entry of getPlayQueue; an empty queue gives "".
        List<TrackInfo> queue = playQueue.getPlayQueue();
        return queue.isEmpty() ? "" : queue.get(0).getGenreName();
    }

    PlayQueueResult goToNextTrack(boolean userAction, ZoneType zoneType) {
        return playQueue.goToNextTrack(userAction, zoneType);
    }

    PlayQueueResult goToPreviousTrack(ZoneType zoneType) {
        return playQueue.goToPreviousTrack(zoneType);
    }

    @Override
    public PlayQueueResult playTrack(TrackInfo metaData, ZoneType zoneType) {
        PlayerTypes.PlayerResult result = playerManager.play(metaData, PlayerTypes.MediaType.LOCAL_MEDIA, zoneType);
        // Only a successful play records the zone and registers this engine for the zone's player
        // events, so onPlaybackEnded reaches it.
        if (result == PlayerTypes.PlayerResult.NO_ERROR) {
            zone = zoneType;
            playerManager.addListener(this, zoneType);
        }
        // The player result becomes a queue result by ordinal, so the two enums must keep matching
        // orders.
        return PlayQueueResult.values()[result.ordinal()];
    }

    @Override
    public void stopPlayback(ZoneType zoneType) {
        playerManager.stop(zoneType);
    }

    @Override
    public int getZoneStatus(ZoneType zoneType) {
        return playerManager.getZoneStatus(zoneType);
    }

    @Override
    public boolean isZoneAvailable(ZoneType zoneType) {
        return playerManager.isPlaying(zoneType) || playerManager.isPaused(zoneType);
    }

    @Override
    public boolean isZoneQueueable(ZoneType zoneType) {
        // A zone is queueable only while its player holds local media.
        return playerManager.getMediaType(zoneType) == PlayerTypes.MediaType.LOCAL_MEDIA;
    }

    /** A zone always takes a new list (or track) of the phone's music: it replaces what plays. */
    @Override
    public boolean isZoneIdle(ZoneType zoneType) {
        return true;
    }

    /**
     * The end of a local track, or a skip that no service took: the queue goes on to its next
     * track.
     */
    @Override
    public void onPlaybackEnded(ZoneType zoneType, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEndInfo info) {
        // Events for other media types are ignored; a STOPPED end is passed to goToNextTrack as a
        // user action.
        if (mediaType == PlayerTypes.MediaType.LOCAL_MEDIA) {
            playQueue.goToNextTrack(info == PlayerEvents.PlaybackEndInfo.STOPPED, zoneType);
        }
    }

    private static PlayerTypes.PlayerResult toPlayerResult(PlayQueueResult result) {
        PlayerTypes.PlayerResult[] values = PlayerTypes.PlayerResult.values();
        // Maps by ordinal; a queue result past the last PlayerResult becomes INVALID_METADATA.
        return result.ordinal() < values.length ? values[result.ordinal()] : PlayerTypes.PlayerResult.INVALID_METADATA;
    }

    /**
     * The instance is built on the first getInstance call, when this holder class is initialized,
     * and Java runs that initialization once.
     */
    private static class EngineHolder {
        private static final LocalMediaEngine INSTANCE = new LocalMediaEngine();
    }
}
