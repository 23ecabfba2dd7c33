package com.solrovia.playfi.sdk.googleplaymusic;

/**
 * Interface to all the JNI based Google Play Music calls
 */
public class GooglePlayMusicJNI {
    static {
        // The library is loaded once, when the class is first initialized. If the load fails, the
        // error comes out of that first use, and every later use of the class fails with
        // NoClassDefFoundError.
        System.loadLibrary("googlemusicsdk");
    }

    /**
     * Initialize the native layer
     */
    public static void init() {
        // This only forwards to the native layer. No Java-side flag records whether it has already
        // run.
        initNative();
    }

    /**
     * Login to the Google Play Music backend with the given credentials
     *
     * @param userName  Username - Google Play Music account
     * @param password  Password
     * @param exception Exception object which will be set by the SDK when exception happens;
     *                  its error id is mapped by {@link GooglePlayMusicException#setErrorEnum(int)}
     *
     * @return Login response from the native layer
     */
    public static String login(String userName, String password, GooglePlayMusicException exception) {
        // Failures come back through the passed exception object, not a thrown one. Check
        // exception.getErrorEnum() after the call; the returned string alone does not show the
        // outcome.
        return loginNative(userName, password, exception);
    }

    /**
     * Get My Library Tracks
     *
     * @param offset Offset of the track
     * @param limit  Number of Tracks
     *
     * @return Array of GooglePlayTrack
     */
    public static GooglePlayTrack[] getMyLibraryTracks(int offset, int limit) {
        // Offset and limit go to the native layer unchecked, so negative or oversized values are
        // not rejected here.
        return getMyLibraryGooglePlayTracksNative(offset, limit);
    }

    /**
     * Get Associated Tracks URL
     *
     * @param trackId   GooglePlayTrack Id
     * @param exception Exception object which will be set by the SDK when exception happens
     *
     * @return Track URL
     */
    public static String getAssociatedTrackUrl(String trackId, GooglePlayMusicException exception) {
        // trackId becomes the native call's first argument unchanged. Errors are reported through
        // the exception object, as in login.
        return getAssociatedTrackUrlNative(trackId, exception);
    }

    /**
     * Get List of Albums in the google play music account
     */
    public static GooglePlayAlbum[] getAlbums(int offset, int limit) {
        // The listing calls take no exception object, so the Java side gets no error status from
        // them.
        return getAlbumsListNative(offset, limit);
    }

    /**
     * Get My Library tracks in the album
     *
     * @param albumId Id of the album
     * @param offset  Index
     * @param limit   Limit
     */
    public static GooglePlayTrack[] getAlbumTracks(String albumId, int offset, int limit) {
        return getAlbumTracksListNative(albumId, offset, limit);
    }

    /**
     * Get My Library Artists from google play music
     *
     * @param offset Offset
     * @param limit  Limit
     *
     * @return An array of GooglePlayArtist
     */
    public static GooglePlayArtist[] getArtists(int offset, int limit) {
        return getArtistsListNative(offset, limit);
    }

    /**
     * Get My Library Artist Tracks from google play music
     *
     * @param artistId Artist ID
     * @param offset   Offset
     * @param limit    Limit
     *
     * @return An array of GooglePlayTrack
     */
    public static GooglePlayTrack[] getArtistTracks(String artistId, int offset, int limit) {
        return getArtistTracksListNative(artistId, offset, limit);
    }

    /**
     * Get Albums from artist from artist Id
     *
     * @param artistId Artist ID
     * @param offset   Offset
     * @param limit    Limit
     *
     * @return An array of GooglePlayAlbum
     */
    public static GooglePlayAlbum[] getArtistAlbums(String artistId, int offset, int limit) {
        return getArtistAlbumListNative(artistId, offset, limit);
    }

    /**
     * Get My Library Genres from google play music
     *
     * @param offset Offset
     * @param limit  Limit
     *
     * @return An array of GooglePlayGenre
     */
    public static GooglePlayGenre[] getGenres(int offset, int limit) {
        return getGenresListNative(offset, limit);
    }

    /**
     * Get Tracks based on Genre from google play music
     *
     * @param genreId Genre Id
     * @param offset  Offset
     * @param limit   Limit
     *
     * @return An array of GooglePlayTrack
     */
    public static GooglePlayTrack[] getGenreTracks(String genreId, int offset, int limit) {
        return getGenreTrackListNative(genreId, offset, limit);
    }

    /**
     * Get Albums based on Genre from google play music
     *
     * @param genreId Genre Id
     * @param offset  Offset
     * @param limit   Limit
     *
     * @return An array of GooglePlayAlbum
     */
    public static GooglePlayAlbum[] getGenreAlbums(String genreId, int offset, int limit) {
        return getGenreAlbumListNative(genreId, offset, limit);
    }

    /**
     * Get Playlists from google play music
     *
     * @param offset Offset
     * @param limit  Limit
     *
     * @return An array of GooglePlayPlaylist
     */
    public static GooglePlayPlaylist[] getPlaylists(int offset, int limit) {
        return getPlaylistsListNative(offset, limit);
    }

    /**
     * Get Playlist Content
     *
     * @param playlistId playlist Id
     * @param offset     Offset
     * @param limit      Limit
     *
     * @return An array of GooglePlayPlaylistContent
     */
    public static GooglePlayPlaylistContent[] getPlaylistContents(String playlistId, int offset, int limit) {
        // The entries returned here carry the playlist entry id that removeTrackFromPlaylist
        // needs; their track id will not work there.
        return getPlaylistContentsListNative(playlistId, offset, limit);
    }

    /**
     * Add a playlist to google play music account
     *
     * @param playlistName Name of the playlist
     * @param exception    Exception object which will be set by the SDK when exception happens
     *
     * @return playlist Id
     */
    public static String addPlaylist(String playlistName, GooglePlayMusicException exception) {
        // The returned id is the one removePlaylist, addTrackToPlaylist and getPlaylistContents
        // take.
        return addPlaylistNative(playlistName, exception);
    }

    /**
     * Add a track to the playlist
     *
     * @param playlistId Playlist Id
     * @param trackId    Track Id
     * @param exception  Exception object which will be set by the SDK when exception happens
     *
     * @return <p>true for success</p>
     * false for failure
     */
    public static boolean addTrackToPlaylist(String playlistId, String trackId, GooglePlayMusicException exception) {
        // Both ids are Strings, so swapping playlistId and trackId still compiles. The order must
        // stay playlist first, then track.
        return addTrackToPlaylistNative(playlistId, trackId, exception);
    }

    /**
     * Delete a playlist
     *
     * @param playlistId Id of the playlist to delete
     * @param exception  Exception object which will be set by the SDK when exception happens
     *
     * @return <p>true for success</p>
     * <p/>
     * <p>false for failure</p>
     */
    public static boolean removePlaylist(String playlistId, GooglePlayMusicException exception) {
        return removePlaylistNative(playlistId, exception);
    }

    /**
     * Delete track in the playlist
     *
     * @param playlistEntryId Id of the entry to be deleted
     * @param exception       Exception object which will be set by the SDK when exception happens
     *
     * @return <p>true when operation success</p>
     * <p/>
     * <p>false when operation fails</p>
     */
    public static boolean removeTrackFromPlaylist(String playlistEntryId, GooglePlayMusicException exception) {
        // This takes a playlist entry id, as from GooglePlayPlaylistContent.getPlaylistEntryId(),
        // not a track id.
        return removeTrackFromPlaylistNative(playlistEntryId, exception);
    }

    /**
     * type is the content type's value (artists, albums or tracks) that the native call searches.
     * The result is an untyped Object[], so check each element's type with instanceof before
     * casting.
     */
    public static Object[] search(String searchString, int type) {
        return searchNative(searchString, type);
    }

    /**
     * The boolean is the native result. The reason for a false result is only in the passed
     * exception object.
     */
    public static boolean refresh(GooglePlayMusicException exception) {
        return refreshNative(exception);
    }

    /**
     * Only a native result of exactly 1 counts as present; 0, negative values and any other number
     * give false. Being protected, this is reachable only from the package and subclasses.
     */
    protected static boolean isContentPresent() {
        return ifContentPresent() == 1;
    }

    /**
     * This only forwards to the native layer. Nothing on the Java side stops later calls after it.
     */
    public static void cleanUp() {
        cleanUpNative();
    }

    /**
     * Clean up the native state
     */
    public static native void cleanUpNative();

    /**
     * Native is Content Present call
     */
    private static native int ifContentPresent();

    /**
     * Initialize the JNI
     */
    public static native void initNative();

    /**
     * Login to the Google Play Music backend with the given credentials
     *
     * @param mUsername Username - Google Play Music account
     * @param mPassword Password
     * @param exception Exception object which will be set by the SDK when exception happens
     */
    public static native String loginNative(String mUsername, String mPassword, GooglePlayMusicException exception);

    /**
     * Get My Library Tracks
     */
    public static native GooglePlayTrack[] getMyLibraryGooglePlayTracksNative(int offset, int limit);

    /**
     * Get Associated Tracks URL
     */
    public static native String getAssociatedTrackUrlNative(String searchString, GooglePlayMusicException exception);

    /**
     * Get My Library Albums from google play music
     */
    public static native GooglePlayAlbum[] getAlbumsListNative(int offset, int limit);

    /**
     * Get My Library tracks in the album
     */
    public static native GooglePlayTrack[] getAlbumTracksListNative(final String searchString, int offset, int limit);

    /**
     * Get My Library Artists from google play music
     */
    public static native GooglePlayArtist[] getArtistsListNative(int offset, int limit);

    /**
     * Get My Library Artist Tracks from google play music
     */
    public static native GooglePlayTrack[] getArtistTracksListNative(String searchString, int offset, int limit);

    /**
     * Get My Library Albums from artist from google play music
     */
    public static native GooglePlayAlbum[] getArtistAlbumListNative(String searchString, int offset, int limit);

    /**
     * Get My Library Genres from google play music
     */
    public static native GooglePlayGenre[] getGenresListNative(int offset, int limit);

    /**
     * Get My Library Genre Tracks from google play music
     */
    public static native GooglePlayTrack[] getGenreTrackListNative(String searchString, int offset, int limit);

    /**
     * Get My Library Genre Albums from google play music
     */
    public static native GooglePlayAlbum[] getGenreAlbumListNative(String searchString, int offset, int limit);

    /**
     * Get List of Google Play Music Playlist
     */
    public static native GooglePlayPlaylist[] getPlaylistsListNative(int offset, int limit);

    /**
     * Get List of Google Play Music Playlist Contents
     */
    public static native GooglePlayPlaylistContent[] getPlaylistContentsListNative(String searchString,
                                                                                   int offset, int limit);

    /**
     * Add a playlist to google play music account
     */
    public static native String addPlaylistNative(String searchString, GooglePlayMusicException exception);

    /**
     * Add a track to the playlist
     */
    public static native boolean addTrackToPlaylistNative(String searchString,
                                                          String searchString2, GooglePlayMusicException exception);

    /**
     * Delete a playlist
     */
    public static native boolean removePlaylistNative(String searchString,
                                                      GooglePlayMusicException exception);

    /**
     * Delete track in the playlist
     */
    public static native boolean removeTrackFromPlaylistNative(String playlistEntryId, GooglePlayMusicException exception);

    /**
     * Search
     *
     * @param searchString Text to search for
     *
     * @return Search results
     */
    public static native Object[] searchNative(String searchString, int type);

    /**
     * Refresh
     *
     * @return true on success
     */
    public static native boolean refreshNative(GooglePlayMusicException exception);
}
