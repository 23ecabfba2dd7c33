/*
 * Loads the playfirhapsody native library and exposes each native Rhapsody operation through a
 * package-private static wrapper, so other classes in the package reach the private native methods
 * only through these wrappers. Setup and account calls (init, login, logout, cleanup,
 * isUserLoggedIn) come first. The remaining wrappers cover browsing, search, library and playlist
 * edits, station playback, sessions and play logging. Results come back as objects built natively,
 * booleans or ints, and most calls carry a caller-supplied RhapsodyException instead of throwing a
 * Java exception. No Java state is kept between calls, so any order the native side needs is not
 * checked here.
 */
package com.solrovia.playfi.sdk.rhapsody;

/**
 * Rhapsody JNI class
 */
class PlayFiRhapsodySDKJNI {

    /**
     * JNI links each native method by its class, name and signature. Renaming one, changing its
     * parameter or return types, or moving the class to another package makes the first call fail
     * with UnsatisfiedLinkError.
     */
    private static native int initNative(String consumerKey, String consumerSecret, String deviceID);

    private static native int loginNative(String accessToken, String refreshToken, RhapsodyException exception);

    /**
     * logout and cleanup return nothing, so a caller has no result to check from either.
     */
    private static native void logoutNative();

    private static native void cleanupNative();

    private static native boolean isUserLoggedInNative();

    /**
     * The key, secret and device ID pass straight through with no Java check for null or empty
     * values. The int result is returned unchanged, and this class gives its values no meaning.
     */
    static int init(String consumerKey, String consumerSecret, String deviceID) {
        return initNative(consumerKey, consumerSecret, deviceID);
    }

    /**
     * The int is returned as is, and the exception object is not read here afterwards. Marking
     * refreshToken final does not change what is passed.
     */
    static int login(String accessToken, final String refreshToken, RhapsodyException exception) {
        return loginNative(accessToken, refreshToken, exception);
    }

    static void logout() {
        logoutNative();
    }

    /**
     * Whatever cleanup releases natively, the library itself stays loaded. Java has no call to
     * unload it, and the static block below does not run again, so a later init uses the same
     * loaded library.
     */
    static void cleanup() {
        cleanupNative();
    }

    /**
     * Asks the native side on every call and does not cache the answer in Java.
     */
    static boolean isUserLoggedIn() {
        return isUserLoggedInNative();
    }

    /**
     * Every call below follows one pattern: a thin static wrapper hands its arguments and the
     * caller's RhapsodyException straight to the native method. No Java-side checks guard null
     * IDs, negative offsets or zero page sizes. getStationTracks is the only wrapper that changes
     * the arguments it passes.
     */
    private static native RhapsodyUserDetials getUserDetailsNative(RhapsodyException exception);

    /**
     * offset and pageSize pass through as raw ints. How the native side turns them into a range is
     * not defined in this class.
     */
    private static native RhapsodyPlaylistResultSet getUserLibraryPlaylistsNative(int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyArtistResultSet getUserLibraryArtistsNative(int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyAlbumResultSet getUserLibraryAlbumsNative(int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyTrackResultSet getFavoriteTracksNative(int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyTrackResultSet getUserLibraryTracksNative(int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyStationResultSet getUserLibraryStationsNative(int offset, int pageSize, RhapsodyException exception);

    /**
     * These two library lookups put offset and pageSize before the ID. The genre, artist, album,
     * playlist and search calls below put the ID or query first, so arguments must follow each
     * declaration's own order.
     */
    private static native RhapsodyAlbumResultSet getAlbumByArtistFromLibNative(int offset, int pageSize, String artistID, RhapsodyException exception);

    private static native RhapsodyTrackResultSet getTracksByAlbumInLibNative(int offset, int pageSize, String albumID, RhapsodyException exception);

    private static native RhapsodyArtistResultSet getTopArtistsNative(int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyAlbumResultSet getTopAlbumsNative(int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyTrackResultSet getTopTracksNative(int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyAlbumResultSet getAlbumsNewReleasesNative(int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyGenreResultSet getGenresNative(int offset, int pageSize, RhapsodyException exception);

    /**
     * genreId leads the argument list in all six genre calls.
     */
    private static native RhapsodyAlbumResultSet getGenreTopAlbumsNative(String genreId, int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyAlbumResultSet getGenreAlbumsNewReleasesNative(String genreId, int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyArtistResultSet getGenreTopArtistsNative(String genreId, int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyTrackResultSet getGenreTopTracksNative(String genreId, int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyStationResultSet getGenreStationsNative(String genreId, int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyPostsResultSet getGenrePostsesNative(String genreId, int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyAlbumResultSet getArtistDiscographyNative(String artistID, int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyTrackResultSet getArtistTopTracksNative(String artistID, int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyPostsResultSet getArtistPostsesNative(String artistID, int offset, int pageSize, RhapsodyException exception);

    /**
     * Unlike the other artist calls here, this one takes no offset or page size, so the native
     * side decides how many results come back.
     */
    private static native RhapsodySimilarArtist getSimilarArtistsNative(String artistID, RhapsodyException exception);

    private static native RhapsodyTrackResultSet getAlbumTracksNative(String albumId, int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyTrackResultSet getPlaylistTracksNative(String playlistId, int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyPostsResultSet getPostsesNative(int offset, int pageSize, RhapsodyException exception);

    /**
     * Fetches a single item by ID, so it returns one RhapsodyPosts instead of a result set.
     */
    private static native RhapsodyPosts getPostsDetailsNative(String postsID, RhapsodyException exception);

    private static native RhapsodyArtistResultSet getArtistSearchResultsNative(String query, int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyAlbumResultSet getAlbumSearchResultsNative(String query, int offset, int pageSize, RhapsodyException exception);

    private static native RhapsodyTrackResultSet getTrackSearchResultsNative(String query, int offset, int pageSize, RhapsodyException exception);

    /**
     * Each add and remove call returns a boolean from the native side. The wrappers pass it on
     * without comparing it with the exception object.
     */
    private static native boolean addTrackFavoritesNative(String trackID, RhapsodyException exception);

    private static native boolean addTrackUserLibraryNative(String trackID, RhapsodyException exception);

    private static native boolean addAlbumUserLibraryNative(String albumID, RhapsodyException exception);

    private static native boolean addStationUserLibraryNative(String stationID, RhapsodyException exception);

    private static native boolean removeTrackFavoritesNative(String trackID, RhapsodyException exception);

    private static native boolean removeTrackUserLibraryNative(String trackID, RhapsodyException exception);

    private static native boolean removeAlbumUserLibraryNative(String albumID, RhapsodyException exception);

    private static native boolean removeStationUserLibraryNative(String stationID, RhapsodyException exception);

    private static native RhapsodyPlaylist createPlaylistNative(final String playlistName, RhapsodyException exception);

    private static native boolean deletePlaylistNative(final String playlistID, RhapsodyException exception);

    private static native boolean addTrackPlaylistNative(String playlistID, String trackID, RhapsodyException exception);

    /**
     * This is the only call that takes an int ahead of its IDs. Here the playlist ID comes last,
     * while addTrackPlaylist takes it first.
     */
    private static native boolean removeTrackPlaylistNative(int isrcNumber, String trackID, String playlistID, RhapsodyException exception);

    /**
     * trackIDs is passed as the same array reference, and nothing here checks it for null, empty
     * or duplicate entries.
     */
    private static native boolean reorderTrackUserPlaylistNative(String playlistID, String[] trackIDs, RhapsodyException exception);

    private static native boolean renamePlaylistNative(String playlistID, String playlistName, RhapsodyException exception);

    /**
     * Single-item lookups like this take no paging parameters and return one object.
     */
    private static native RhapsodyPlayback getPlaybackNative(String trackId, RhapsodyException exception);

    /**
     * Declares offset and pageSize, but the only caller in this class passes constants for them.
     */
    private static native RhapsodyStationPlayback getStationTracksNative(String stationId, int offset, int pageSize, RhapsodyException exception);

    private static native boolean likeStationTrackNative(String stationID, String trackID, RhapsodyException exception);

    private static native boolean dislikeStationTrackNative(String stationID, String trackID, RhapsodyException exception);

    /**
     * Sends the album and playlist IDs in one native call, and nothing on the Java side loops over
     * tracks.
     */
    private static native boolean addAlbumPlaylistNative(String playlistID, String albumID, RhapsodyException exception);

    /**
     * Session creation and validation return RhapsodySession objects. The wrappers below forward
     * their string arguments in declaration order.
     */
    private static native RhapsodySession createPlaybackSessionNative(String version, RhapsodyException exception);

    private static native RhapsodySession validatePlaybackSessionNative(String userID, String sessionToken, String trackId, RhapsodyException exception);

    /**
     * The stop event takes the same six strings as the start event plus a duration string.
     */
    private static native boolean logPlayStartEventNative(String userID, String trackId, String xid, String trackXID, String localHash, String version, RhapsodyException exception);

    private static native boolean logPlayStopEventNative(String userId, String trackId, String xid, String trackXID, String localHash, String version, String duration, RhapsodyException exception);

    /**
     * Needs no ID or paging input and forwards only the exception object.
     */
    static RhapsodyUserDetials getUserDetails(RhapsodyException exception) {
        return getUserDetailsNative(exception);
    }

    static RhapsodyPlaylistResultSet getUserLibraryPlaylists(int offset, int pageSize, RhapsodyException exception) {
        return getUserLibraryPlaylistsNative(offset, pageSize, exception);
    }

    static RhapsodyArtistResultSet getUserLibraryArtists(int offset, int pageSize, RhapsodyException exception) {
        return getUserLibraryArtistsNative(offset, pageSize, exception);
    }

    static RhapsodyAlbumResultSet getUserLibraryAlbums(int offset, int pageSize, RhapsodyException exception) {
        return getUserLibraryAlbumsNative(offset, pageSize, exception);
    }

    static RhapsodyTrackResultSet getFavoriteTracks(int offset, int pageSize, RhapsodyException exception) {
        return getFavoriteTracksNative(offset, pageSize, exception);
    }

    static RhapsodyTrackResultSet getUserLibraryTracks(int offset, int pageSize, RhapsodyException exception) {
        return getUserLibraryTracksNative(offset, pageSize, exception);
    }

    static RhapsodyStationResultSet getUserLibraryStations(int offset, int pageSize, RhapsodyException exception) {
        return getUserLibraryStationsNative(offset, pageSize, exception);
    }

    /**
     * Forwards in the order offset, pageSize, artistID, unlike getArtistDiscography, which takes
     * artistID first.
     */
    static RhapsodyAlbumResultSet getAlbumByArtistFromLib(int offset, int pageSize, String artistID, RhapsodyException exception) {
        return getAlbumByArtistFromLibNative(offset, pageSize, artistID, exception);
    }

    static RhapsodyTrackResultSet getTracksByAlbumInLib(int offset, int pageSize, String albumID, RhapsodyException exception) {
        return getTracksByAlbumInLibNative(offset, pageSize, albumID, exception);
    }

    static RhapsodyArtistResultSet getTopArtists(int offset, int pageSize, RhapsodyException exception) {
        return getTopArtistsNative(offset, pageSize, exception);
    }

    static RhapsodyAlbumResultSet getTopAlbums(int offset, int pageSize, RhapsodyException exception) {
        return getTopAlbumsNative(offset, pageSize, exception);
    }

    static RhapsodyTrackResultSet getTopTracks(int offset, int pageSize, RhapsodyException exception) {
        return getTopTracksNative(offset, pageSize, exception);
    }

    static RhapsodyAlbumResultSet getAlbumsNewReleases(int offset, int pageSize, RhapsodyException exception) {
        return getAlbumsNewReleasesNative(offset, pageSize, exception);
    }

    /**
     * Lists genres page by page and needs no genre ID.
     */
    static RhapsodyGenreResultSet getGenres(int offset, int pageSize, RhapsodyException exception) {
        return getGenresNative(offset, pageSize, exception);
    }

    static RhapsodyAlbumResultSet getGenreTopAlbums(String genreId, int offset, int pageSize, RhapsodyException exception) {
        return getGenreTopAlbumsNative(genreId, offset, pageSize, exception);
    }

    static RhapsodyAlbumResultSet getGenreAlbumsNewReleases(String genreId, int offset, int pageSize, RhapsodyException exception) {
        return getGenreAlbumsNewReleasesNative(genreId, offset, pageSize, exception);
    }

    static RhapsodyArtistResultSet getGenreTopArtists(String genreId, int offset, int pageSize, RhapsodyException exception) {
        return getGenreTopArtistsNative(genreId, offset, pageSize, exception);
    }

    static RhapsodyTrackResultSet getGenreTopTracks(String genreId, int offset, int pageSize, RhapsodyException exception) {
        return getGenreTopTracksNative(genreId, offset, pageSize, exception);
    }

    static RhapsodyStationResultSet getGenreStations(String genreId, int offset, int pageSize, RhapsodyException exception) {
        return getGenreStationsNative(genreId, offset, pageSize, exception);
    }

    static RhapsodyPostsResultSet getGenrePostses(String genreId, int offset, int pageSize, RhapsodyException exception) {
        return getGenrePostsesNative(genreId, offset, pageSize, exception);
    }

    static RhapsodyAlbumResultSet getArtistDiscography(String artistID, int offset, int pageSize, RhapsodyException exception) {
        return getArtistDiscographyNative(artistID, offset, pageSize, exception);
    }

    static RhapsodyTrackResultSet getArtistTopTracks(String artistID, int offset, int pageSize, RhapsodyException exception) {
        return getArtistTopTracksNative(artistID, offset, pageSize, exception);
    }

    static RhapsodyPostsResultSet getArtistPostses(String artistID, int offset, int pageSize, RhapsodyException exception) {
        return getArtistPostsesNative(artistID, offset, pageSize, exception);
    }

    /**
     * Returns a single RhapsodySimilarArtist object, not a paged result set.
     */
    static RhapsodySimilarArtist getSimilarArtists(String artistID, RhapsodyException exception) {
        return getSimilarArtistsNative(artistID, exception);
    }

    static RhapsodyTrackResultSet getAlbumTracks(String albumId, int offset, int pageSize, RhapsodyException exception) {
        return getAlbumTracksNative(albumId, offset, pageSize, exception);
    }

    static RhapsodyTrackResultSet getPlaylistTracks(String playlistId, int offset, int pageSize, RhapsodyException exception) {
        return getPlaylistTracksNative(playlistId, offset, pageSize, exception);
    }

    /**
     * getPostses takes no ID, while getPostsDetails below fetches one item by postsID.
     */
    static RhapsodyPostsResultSet getPostses(int offset, int pageSize, RhapsodyException exception) {
        return getPostsesNative(offset, pageSize, exception);
    }

    static RhapsodyPosts getPostsDetails(String postsID, RhapsodyException exception) {
        return getPostsDetailsNative(postsID, exception);
    }

    static RhapsodyArtistResultSet getArtistSearchResults(String query, int offset, int pageSize, RhapsodyException exception) {
        return getArtistSearchResultsNative(query, offset, pageSize, exception);
    }

    static RhapsodyAlbumResultSet getAlbumSearchResults(String query, int offset, int pageSize, RhapsodyException exception) {
        return getAlbumSearchResultsNative(query, offset, pageSize, exception);
    }

    /**
     * The query string is forwarded without any trimming or encoding in Java.
     */
    static RhapsodyTrackResultSet getTrackSearchResults(String query, int offset, int pageSize, RhapsodyException exception) {
        return getTrackSearchResultsNative(query, offset, pageSize, exception);
    }

    static boolean addTrackFavorites(String trackID, RhapsodyException exception) {
        return addTrackFavoritesNative(trackID, exception);
    }

    static boolean addTrackUserLibrary(String trackID, RhapsodyException exception) {
        return addTrackUserLibraryNative(trackID, exception);
    }

    static boolean addAlbumUserLibrary(String albumID, RhapsodyException exception) {
        return addAlbumUserLibraryNative(albumID, exception);
    }

    static boolean addStationUserLibrary(String stationID, RhapsodyException exception) {
        return addStationUserLibraryNative(stationID, exception);
    }

    static boolean removeTrackFavorites(String trackID, RhapsodyException exception) {
        return removeTrackFavoritesNative(trackID, exception);
    }

    static boolean removeTrackUserLibrary(String trackID, RhapsodyException exception) {
        return removeTrackUserLibraryNative(trackID, exception);
    }

    static boolean removeAlbumUserLibrary(String albumID, RhapsodyException exception) {
        return removeAlbumUserLibraryNative(albumID, exception);
    }

    static boolean removeStationUserLibrary(String stationID, RhapsodyException exception) {
        return removeStationUserLibraryNative(stationID, exception);
    }

    /**
     * Returns the created playlist object instead of a boolean, unlike the other playlist edits
     * here.
     */
    static RhapsodyPlaylist createPlaylist(final String playlistName, RhapsodyException exception) {
        return createPlaylistNative(playlistName, exception);
    }

    /**
     * final on a parameter only stops reassignment inside this method and does not change the
     * value passed.
     */
    static boolean deletePlaylist(final String playlistID, RhapsodyException exception) {
        return deletePlaylistNative(playlistID, exception);
    }

    static boolean addTrackPlaylist(String playlistID, String trackID, RhapsodyException exception) {
        return addTrackPlaylistNative(playlistID, trackID, exception);
    }

    /**
     * The argument order is isrcNumber, trackID, playlistID, which differs from addTrackPlaylist's
     * playlistID, trackID.
     */
    static boolean removeTrackPlaylist(int isrcNumber, String trackID, String playlistID, RhapsodyException exception) {
        return removeTrackPlaylistNative(isrcNumber, trackID, playlistID, exception);
    }

    static boolean reorderTrackUserPlaylist(String playlistID, String[] trackIDs, RhapsodyException exception) {
        return reorderTrackUserPlaylistNative(playlistID, trackIDs, exception);
    }

    static boolean renamePlaylist(String playlistID, String playlistName, RhapsodyException exception) {
        return renamePlaylistNative(playlistID, playlistName, exception);
    }

    /**
     * Playback details for one track come back as a RhapsodyPlayback object.
     */
    static RhapsodyPlayback getPlayback(String trackId, RhapsodyException exception) {
        return getPlaybackNative(trackId, exception);
    }

    static RhapsodyStationPlayback getStationTracks(String stationId, RhapsodyException exception) {
        // Offset and page size are fixed here, so callers cannot choose which page of station
        // tracks they get: the first five.
        return getStationTracksNative(stationId, 0, 5, exception);
    }

    /**
     * Like and dislike both take the station ID first and the track ID second.
     */
    static boolean likeStationTrack(String stationID, String trackID, RhapsodyException exception) {
        return likeStationTrackNative(stationID, trackID, exception);
    }

    static boolean dislikeStationTrack(String stationID, String trackID, RhapsodyException exception) {
        return dislikeStationTrackNative(stationID, trackID, exception);
    }

    static boolean addAlbumPlaylist(final String playlistID, final String albumID, RhapsodyException exception) {
        return addAlbumPlaylistNative(playlistID, albumID, exception);
    }

    static RhapsodySession createPlaybackSession(final String applicationId, RhapsodyException exception) {
        return createPlaybackSessionNative(applicationId, exception);
    }

    static RhapsodySession validatePlaybackSession(String sessionID, final String applicationId, final String userId, RhapsodyException exception) {
        return validatePlaybackSessionNative(sessionID, applicationId, userId, exception);
    }

    /**
     * xid, trackXID and localHash are passed through as given, and none of them is generated in
     * Java.
     */
    static boolean logPlayStart(String userId, String trackId, String xid, String trackXID, String localHash, String version, RhapsodyException exception) {
        return logPlayStartEventNative(userId, trackId, xid, trackXID, localHash, version, exception);
    }

    /**
     * duration is a String, so any numeric formatting is up to the caller and is forwarded without
     * parsing.
     */
    static boolean logPlayStop(String userId, String trackId, String xid, String trackXID, String localHash, String version, String duration, RhapsodyException exception) {
        return logPlayStopEventNative(userId, trackId, xid, trackXID, localHash, version, duration, exception);
    }

    static {
        // Runs when the class initializes, which happens before any of its static methods runs, so
        // every native call finds the library loaded. On Android the name resolves to
        // libplayfirhapsody.so. If loading fails, the UnsatisfiedLinkError propagates out of
        // initialization, and later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("playfirhapsody");
    }
}
