/*
 * Exposes Qobuz operations to the rest of the package by forwarding each call to a native library.
 * These cover login, catalog browsing and search, favorites, playlists, stream URLs, purchases and
 * playback reporting. The static initializer loads that library once, when the class is
 * initialized. Each protected static wrapper then passes its arguments unchanged, in the same
 * order, to a matching private native method and returns that method's result directly. No state
 * is kept on the Java side. Each call also hands a caller-supplied QobuzException object to the
 * native method as an ordinary argument; none of the methods declare it as thrown.
 */
package com.solrovia.playfi.sdk.qobuz;

/**
 * Wrappers are protected and the native methods private, so code outside this class reaches the
 * library only through the wrappers, from the same package or a subclass.
 */
public class PlayFiQobuzSDKJNI {

    /**
     * Runs once, when the class is initialized, so the library is loaded before any native method
     * below can be invoked.
     */
    static
    {
        // The name is mapped to a platform-specific file, for example libplayfiqobuz.so on Linux
        // or Android, and looked up on the library path. If it is missing, UnsatisfiedLinkError is
        // thrown during class initialization, and every later use of this class then fails with
        // NoClassDefFoundError.
        System.loadLibrary("playfiqobuz");
    }

    /**
     * The application id and secret are also separate parameters of login, so a caller has to
     * supply them to both methods.
     */
    protected static void initialize(String applicationId, String applicationSecret, QobuzException e){
        initNative(applicationId, applicationSecret, e);
    }

    protected static UserLogin login(String username, String password, String applicationId, String applicationSecret, QobuzException qobuzException){
        return loginNative(username, password, applicationId, applicationSecret, qobuzException);
    }

    /**
     * requestOffset and requestLimit are forwarded with no range check, so zero or negative values
     * reach the native call unchanged; the same holds for every paged method below.
     */
    protected static AlbumDetails getAlbumDetails(String albumId, int requestOffset, int requestLimit, QobuzException e){
        return getAlbumDetailsNative(albumId, requestOffset, requestLimit, e);
    }

    /**
     * type and genreId are forwarded raw; no sentinel value for genreId is defined on the Java
     * side.
     */
    protected static AlbumDataSet getFeaturedAlbumCollectionDataSet(String type, int requestOffset, int requestLimit, int genreId, QobuzException e){
        return getFeaturedAlbumCollectionDataSetNative(type, requestOffset, requestLimit, genreId, e);
    }

    protected static SearchDataSet searchAlbum(String albumType, int requestOffset, int requestLimit, QobuzException e){
        return searchAlbumNative(albumType, requestOffset, requestLimit, e);
    }

    /**
     * extra is a String here, while the playlist methods take extra as an int.
     */
    protected static ArtistDetails getArtistDetails(String artistId, int requestOffset, int requestLimit, String extra, QobuzException e){
        return getArtistDetailsNative(artistId, requestOffset, requestLimit, extra, e);
    }

    protected static SearchDataSet searchArtist(String query, int requestOffset, int requestLimit, QobuzException e){
        return searchArtistNative(query, requestOffset, requestLimit, e);
    }

    protected static AutoCompleteDataSet autoComplete(String query, int requestOffset, int requestLimit, QobuzException e){
        return autoCompleteNative(query, requestOffset, requestLimit, e);
    }

    /**
     * favoriteTypes and IDs are single strings rather than arrays, so several items must already
     * be combined into them by the caller; deleteFavorites takes the same three values in the same
     * order.
     */
    protected static boolean createFavorites(String userAuthToken, String favoriteTypes, String IDs, QobuzException e){
        return createFavoritesNative(userAuthToken, favoriteTypes, IDs, e);
    }

    protected static SearchDataSet searchCatalog(String query, int requestOffset, int requestLimit, int dataSetType, QobuzException e){
        return searchCatalogNative(query, requestOffset, requestLimit, dataSetType, e);
    }

    /**
     * userId is an int here, while getUserPlaylistDataSet and getUserPurchases take it as a
     * String, so a caller holding one form must convert before calling.
     */
    protected static UserFavorites getUserFavorites(int userId, int requestOffset, int requestLimit, QobuzException e){
        return getUserFavoritesNative(userId, requestOffset, requestLimit, e);
    }

    protected static boolean deleteFavorites(String userAuthToken, String favoriteTypes, String IDs, QobuzException e){
        return deleteFavoritesNative(userAuthToken, favoriteTypes, IDs, e);
    }

    protected static Playlist getPlaylistDetails(String playlistId, int requestOffset, int requestLimit, int extra, QobuzException e){
        return getPlaylistDetailsNative(playlistId, requestOffset, requestLimit, extra, e);
    }

    /**
     * Unlike the other paged methods, requestOffset comes before type; since int and String
     * differ, a misordered call fails to compile instead of sending wrong values.
     */
    protected static PlaylistDataSet getFeaturedPlaylistDataSet(int requestOffset, String type, int requestLimit, int extra, QobuzException e){
        return getFeaturedPlaylistDataSetNative(requestOffset, type, requestLimit, extra, e);
    }

    protected static UserPlaylists getUserPlaylistDataSet(String userId, String order, int requestOffset, int requestLimit, int extra, QobuzException e) {
        return getUserPlaylistDataSetNative(userId, order, requestOffset, requestLimit, extra, e);
    }

    protected static SearchDataSet searchPlaylist(String query, int requestOffset, int requestLimit, QobuzException e) {
        return searchPlaylistNative(query, requestOffset, requestLimit, e);
    }

    /**
     * Takes isPublic and isCollaborative before description, with trackIds last.
     */
    protected static Playlist createPlaylist(String userAuthToken,String name, boolean isPublic, boolean isCollaborative, String description, String trackIds, QobuzException e){
        return createPlaylistNative(userAuthToken, name, isPublic, isCollaborative, description, trackIds, e);
    }

    /**
     * Takes description before isPublic and isCollaborative, the reverse of createPlaylist, with
     * playlistId last. name and description are both Strings, so swapping them compiles and
     * silently sends the wrong values.
     */
    protected static Playlist updatePlaylist(String userAuthToken, String name, String description, boolean isPublic, boolean isCollaborative, String playlistId, QobuzException e) {
        return updatePlaylistNative(userAuthToken, name, description, isPublic, isCollaborative, playlistId, e);
    }

    /**
     * Takes no user token, unlike createPlaylist and updatePlaylist.
     */
    protected static boolean deletePlaylist(String playlistId, QobuzException e) {
        return deletePlaylistNative(playlistId, e);
    }

    protected static Playlist addTracksToPlaylist(String playlistId, String trackIds, QobuzException e) {
        return addTracksToPlaylistNative(playlistId, trackIds, e);
    }

    protected static boolean deleteTracksFromPlaylist(String playlistIds, String playlistTrackIds, QobuzException e) {
        return deleteTracksFromPlaylistNative(playlistIds, playlistTrackIds, e);
    }

    /**
     * insertBefore is passed as a String alongside the id list, not as an int position.
     */
    protected static boolean updateTracksPositionInPlaylist(String playlistId, String playlistTrackIds, String insertBefore, QobuzException e){
        return updateTracksPositionInPlaylistNative(playlistId, playlistTrackIds, insertBefore, e);
    }

    protected static boolean subscribePlaylist(String playlistId, QobuzException e){
        return subscribePlaylistNative(playlistId, e);
    }

    protected static boolean unsubscribePlaylist(String playlistId, QobuzException e){
        return unsubscribePlaylistNative(playlistId, e);
    }

    /**
     * quality and intent are plain ints with no mapping on the Java side; reportStreamingStart and
     * reportStreamingEnd take intent as a String instead.
     */
    protected static FileUrl getFileUrl(String trackId, int quality, int intent, QobuzException e){
        return getFileUrlNative(trackId, quality, intent, e);
    }

    protected static SearchDataSet searchTrack(String query, int requestOffset, int requestLimit, QobuzException e){
        return searchTrackNative(query, requestOffset, requestLimit, e);
    }

    /**
     * The thirteen arguments are positional, and several neighbours share a type: trackId,
     * userAuthToken and eventId; formatId and deviceId; needsReporting and isFlushed; intent and
     * mediaId. Reordering any of them still compiles, so the order must match
     * reportStreamingStartNative exactly.
     */
    protected static boolean reportStreamingStart(String trackId, String userAuthToken, String eventId, boolean isSample, int secondsToWait, boolean isFailed, String formatId, String deviceId, boolean needsReporting, boolean isFlushed, String intent, String mediaId, QobuzException e) {
        return reportStreamingStartNative(trackId, userAuthToken, eventId, isSample, secondsToWait, isFailed, formatId, deviceId, needsReporting, isFlushed, intent, mediaId, e);
    }

    /**
     * Same order as reportStreamingStart, except the fifth argument, which carries
     * reportedTimeTrack instead of secondsToWait.
     */
    protected static boolean reportStreamingEnd(String trackId, String userAuthToken, String eventId, boolean isSample, int reportedTimeTrack, boolean isFailed, String formatId, String deviceId, boolean needsReporting, boolean isFlushed, String intent, String mediaId, QobuzException e) {
        return reportStreamingEndNative(trackId, userAuthToken, eventId, isSample, reportedTimeTrack, isFailed, formatId, deviceId, needsReporting, isFlushed, intent, mediaId, e);
    }

    /**
     * The last int, extra, lands in the parameter that getUserPurchasesNative names dataSetType;
     * only its position matters for the call.
     */
    protected static UserPurchases getUserPurchases(String userId, String userAuthToken, boolean idsOnly, int requestOffset, int requestLimit, int extra, QobuzException e) {
        return getUserPurchasesNative(userId, userAuthToken, idsOnly, requestOffset, requestLimit, extra, e);
    }

    protected static boolean isLoggedIn(QobuzException e) {
        return isLoggedInNative(e);
    }

    /**
     * The item id is a String, and idType is an int passed alongside it.
     */
    protected static boolean isFavorite(String itemId, int idType, QobuzException e) {
        return isFavoriteNative(itemId, idType, e);
    }

    protected static void logout(QobuzException e) {
        logoutNative(e);
    }

    protected static Playlist addAlbumToPlaylist(String playlistId, String albumId, QobuzException e) {
        return addAlbumToPlaylistNative(playlistId, albumId, e);
    }

    protected static boolean isSubscribedToPlaylist(String playlistId, QobuzException e) { return isSubscribedToPlaylistNative(playlistId, e); }

    /**
     * Each declaration below must keep its name, parameter types and owning class in step with the
     * native library. JNI binds it either by its mangled Java_ package-class-method symbol or by
     * registration at load time. A rename or signature change still compiles but raises
     * UnsatisfiedLinkError on the first call.
     */
    private static native void initNative(String applicationId, String applicationSecret, QobuzException e);
    private static native UserLogin loginNative(String username, String password, String applicationId, String applicationSecret, QobuzException qobuzException);
    private static native AlbumDetails getAlbumDetailsNative(String albumId, int requestOffset, int requestLimit, QobuzException e);
    private static native AlbumDataSet getFeaturedAlbumCollectionDataSetNative(String type, int requestOffset, int requestLimit, int genreId, QobuzException e);
    private static native SearchDataSet searchAlbumNative(String albumType, int requestOffset, int requestLimit, QobuzException e);
    private static native ArtistDetails getArtistDetailsNative(String artistId, int requestOffset, int requestLimit, String extra, QobuzException e);
    private static native SearchDataSet searchArtistNative(String query, int requestOffset, int requestLimit, QobuzException e);
    private static native AutoCompleteDataSet autoCompleteNative(String query, int requestOffset, int requestLimit, QobuzException e);
    private static native boolean createFavoritesNative(String userAuthToken, String favoriteTypes, String IDs, QobuzException e);
    private static native SearchDataSet searchCatalogNative(String query, int requestOffset, int requestLimit, int dataSetType, QobuzException e);
    private static native UserFavorites getUserFavoritesNative(int userId, int requestOffset, int requestLimit, QobuzException e);
    private static native boolean deleteFavoritesNative(String userAuthToken, String favoriteTypes, String IDs, QobuzException e);
    private static native Playlist getPlaylistDetailsNative(String playlistId, int requestOffset, int requestLimit, int extra, QobuzException e);
    private static native PlaylistDataSet getFeaturedPlaylistDataSetNative(int requestOffset, String type, int requestLimit, int extra, QobuzException e);
    private static native UserPlaylists getUserPlaylistDataSetNative(String userId, String order, int requestOffset, int requestLimit, int extra, QobuzException e);
    private static native SearchDataSet searchPlaylistNative(String query, int requestOffset, int requestLimit, QobuzException e);
    private static native Playlist createPlaylistNative(String userAuthToken,String name, boolean isPublic, boolean isCollaborative, String description, String trackIds, QobuzException e);
    private static native Playlist updatePlaylistNative(String userAuthToken, String name, String description, boolean isPublic, boolean isCollaborative, String playlistId, QobuzException e);
    private static native boolean deletePlaylistNative(String playlistId, QobuzException e);
    private static native Playlist addTracksToPlaylistNative(String playlistId, String trackIds, QobuzException e);
    private static native boolean deleteTracksFromPlaylistNative(String playlistIds, String playlistTrackIds, QobuzException e);
    private static native boolean updateTracksPositionInPlaylistNative(String playlistId, String playlistTrackIds, String insertBefore, QobuzException e);
    private static native boolean subscribePlaylistNative(String playlistId, QobuzException e);
    private static native boolean unsubscribePlaylistNative(String playlistId, QobuzException e);
    private static native FileUrl getFileUrlNative(String trackId, int quality, int intent, QobuzException e);
    private static native SearchDataSet searchTrackNative(String query, int requestOffset, int requestLimit, QobuzException e);
    private static native boolean reportStreamingStartNative(String trackId, String userAuthToken, String eventId, boolean isSample, int secondsToWait, boolean isFailed, String formatId, String deviceId, boolean needsReporting, boolean isFlushed, String intent, String mediaId, QobuzException e);
    private static native boolean reportStreamingEndNative(String trackId, String userAuthToken, String eventId, boolean isSample, int reportedTimeTrack, boolean isFailed, String formatId, String deviceId, boolean needsReporting, boolean isFlushed, String intent, String mediaId, QobuzException e);
    /**
     * Its last int is named dataSetType, while the wrapper that calls it names the value extra.
     */
    private static native UserPurchases getUserPurchasesNative(String userId, String userAuthToken, boolean idsOnly, int requestOffset, int requestLimit, int dataSetType, QobuzException e);
    private static native boolean isLoggedInNative(QobuzException e);
    private static native boolean isFavoriteNative(String itemId, int idType, QobuzException e);
    private static native void logoutNative(QobuzException e);
    private static native Playlist addAlbumToPlaylistNative(String playlistId, String albumId, QobuzException e);
    private static native boolean isSubscribedToPlaylistNative(String playlistId, QobuzException e);
}
