/*
 * Bridges Java callers in this package to a native library. Each static wrapper forwards its
 * arguments to a private native method of matching name and returns that method's result
 * unchanged. The library is loaded once, when the class is first initialized, so every wrapper
 * depends on that load having succeeded. No state is held in Java. Each call carries a
 * caller-supplied JukeException that goes straight to native code, and the Java side neither reads
 * nor throws it. Many wrappers put an empty string in the first native slot and shift their own
 * parameters one place right, while the others pass their parameters through in the same
 * positions.
 */
package com.solrovia.playfi.sdk.juke;

/**
 * The Calls into the JNI layer that is used to communicate with the PlayFi Juke SDK
 * Contains all the calls for the Juke SDK.
 */
public class PlayFiJukeSDKJNI {

    /** Loading the library. */
    static {
        // Runs during class initialization, before any wrapper can execute. If the library cannot
        // be found or linked, System.loadLibrary throws UnsatisfiedLinkError from this block, and
        // later uses of the class then fail with NoClassDefFoundError. The bare name is mapped to
        // a platform file name, such as libplayfijuke.so on Linux.
        System.loadLibrary("playfijuke");
    }
    
    /**
     * Wrappers around the native calls.
     */

    protected static void initialize(String account, String clientId, JukeException e) {
        // Nothing in Java checks that this runs before login or the catalog calls; any required
        // order is enforced, if at all, by the native side.
        initNative(account, clientId, e);
    }

    protected static LoginInfo login(String email, String password, JukeException e) {
        // Credentials reach native code as given, with no null or empty check here, and the
        // LoginInfo result is returned exactly as received.
        return loginNative(email, password, e);
    }

    protected static void logout() {
        // Takes no JukeException, so a native failure during logout has no Java-side object to
        // report through.
        logoutNative();
    }

    protected static RootJuke getCatalogHome(JukeException e) {
        return getCatalogHomeNative(e);
    }

    protected static RootJuke getUserHome(JukeException e) {
        return getUserHomeNative(e);
    }

    protected static GenreDataSet getGenres(String userId, JukeException e) {
        // The empty string fills the native accountType slot and userId lands in userContext; for
        // example getGenres("u1", e) calls getGenresNative("", "u1", e).
        return getGenresNative("", userId, e);
    }

    protected static Artist getArtist(String userId, String link, JukeException e) {
        // No empty string is inserted here: userId lands in the native accountType slot and link
        // in userContext, so getArtist("u1", "/a/7", e) calls getArtistNative("u1", "/a/7", e).
        return getArtistNative(userId, link, e);
    }

    protected static Album getAlbum(String userId, JukeException e) {
        return getAlbumNative("", userId, e);
    }

    protected static UserInfo getUserInfo(JukeException e) {
        return getUserInfoNative(e);
    }

    protected static GenreDataSet getGenreByUrl(String genreUrl, JukeException e) {
        // genreUrl is passed untouched in the userContext position, after the empty first
        // argument.
        return getGenreByUrlNative("", genreUrl, e);
    }

    protected static Track getTrack(String userId, JukeException e) {
        return getTrackNative("", userId, e);
    }

    protected static ChartDataSet getAlbumCharts(String userId, JukeException e) {
        return getAlbumChartsNative("", userId, e);
    }

    protected static ArtistDataSet getUserFavoritedArtists(String userId, String link, JukeException e) {
        // Like getArtist, the favorites and user-playlist wrappers pass userId and link straight
        // through in the first two native positions.
        return getUserFavoritedArtistsNative(userId, link, e);
    }

    static PlaylistDataSet getUserFavoritedPlaylists(String userId, String link, JukeException e) {
        return getUserFavoritedPlaylistsNative(userId, link, e);
    }

    static AlbumDataSet getUserFavoritedAlbums(String userId, String link, JukeException e) {
        return getUserFavoritedAlbumsNative(userId, link, e);
    }

    static AlbumDataSet getCatalogAlbums(String userId, JukeException e) {
        return getCatalogAlbumsNative("", userId, e);
    }

    static ArtistDataSet searchArtists(String userId, String criterion, JukeException e) {
        // Search wrappers keep the empty first argument and pass criterion unchanged as the third
        // native argument, after userId.
        return searchArtistsNative("", userId, criterion, e);
    }

    static AlbumDataSet searchAlbums(String userId, String criterion, JukeException e) {
        return searchAlbumsNative("", userId, criterion, e);
    }

    static TrackDataSet searchTracks(String userId, String criterion, JukeException e) {
        return searchTracksNative("", userId, criterion, e);
    }

    static SearchDataSet autoCompleteSearch(String userId, String criterion, JukeException e) {
        return autoCompleteSearchNative("", userId, criterion, e);
    }

    static TrackDataSet getUserFavoritedTracks(String userId, String link, JukeException e) {
        return getUserFavoritedTracksNative(userId, link, e);
    }

    static AlbumDataSet getAlbumChart(String userId, JukeException e) {
        // Goes through getAlbumChartNative and returns AlbumDataSet, a different native method and
        // result type from getAlbumCharts, which returns ChartDataSet.
        return getAlbumChartNative("", userId, e);
    }

    static TrackDataSet getCatalogTracks(String userId, JukeException e) {
        return getCatalogTracksNative("", userId, e);
    }

    static ChartDataSet getTrackCharts(String userId, JukeException e) {
        return getTrackChartsNative("", userId, e);
    }

    static PlaylistDataSet getUsersPlaylists(String userId, String link, JukeException e) {
        return getUsersPlaylistsNative(userId, link, e);
    }

    static TrackDataSet getFavoriteTracksByArtist(String userId, String id, JukeException e) {
        // id occupies the userContext position of the native call, after userId.
        return getFavoriteTracksByArtistNative(userId, id, e);
    }

    static RadioDataSet getRadios(String userId, JukeException e) {
        return getRadiosNative("", userId, e);
    }

    static TrackDataSet getRadio(String userId, JukeException e) {
        return getRadioNative("", userId, e);
    }

    protected static RootJuke getUserPortalsHome(JukeException e) {
        return getUserPortalsHomeNative(e);
    }

    protected static PlaylistDataSet getUserPublicPlaylists(String userId, String link, JukeException e) {
        return getUserPublicPlaylistsNative(userId, link, e);
    }

    protected static ArtistDataSet getCatalogArtists(String userId, JukeException e) {
        return getCatalogArtistsNative("", userId, e);
    }

    protected static PlaybackDataSet getPlayback(String userId, JukeException e) {
        return getPlaybackNative("", userId, e);
    }

    protected static boolean addToFavorites(String userId, JukeException e) {
        // The boolean comes directly from native code, and only userId is passed, in the single
        // string slot the native signature names userContext.
        return addToFavoritesNative(userId, e);
    }

    protected static boolean deleteFromFavorites(String userId, JukeException e) {
        return deleteFromFavoritesNative(userId, e);
    }

    protected static PlaylistDataSet searchPlaylists(String userId, String criterion, JukeException e) {
        return searchPlaylistsNative("", userId, criterion, e);
    }

    protected static EntryDataSet getUserPlaylistEntries(String userId, String link, JukeException e) {
        return getUserPlaylistEntriesNative(userId, link, e);
    }

    protected static EntryDataSet getPlaylistEntries(String userId, String link, JukeException e) {
        return getPlaylistEntriesNative(userId, link, e);
    }

    protected static String createPlaylist(String userId, String inputParam, JukeException e) {
        // inputParam is forwarded as the second native argument with no parsing or validation in
        // Java; the returned String is handed back as received.
        return createPlaylistNative(userId, inputParam, e);
    }

    protected static String addTrackToPlaylist(String userId, String inputParam, JukeException e) {
        return addTrackToPlaylistNative(userId, inputParam, e);
    }

    protected static boolean addAlbumToPlaylist(String userId, String inputParam, JukeException e) {
        // Album and playlist additions report a boolean, whereas addTrackToPlaylist and
        // createPlaylist return a String, so callers handle the two kinds of result differently.
        return addAlbumToPlaylistNative(userId, inputParam, e);
    }

    protected static boolean addPlaylistToPlaylist(String userId, String inputParam, JukeException e) {
        return addPlaylistToPlaylistNative(userId, inputParam, e);
    }

    protected static SubscriptionDataSet getUserSubscriptions(JukeException e) {
        // Takes no user argument; which account's subscriptions come back is decided entirely on
        // the native side.
        return getUserSubscriptionsNative(e);
    }

    /**
     * Native methods.
     */

    private static native void initNative(String account, String clientId, JukeException e);

    /**
     * The loaded library must provide an implementation matching each native name and signature;
     * if one is absent, that method fails with UnsatisfiedLinkError when first invoked, even
     * though the other methods still work.
     */
    private static native LoginInfo loginNative(String email, String password, JukeException e);

    /**
     * The only native method without a JukeException parameter.
     */
    private static native void logoutNative();

    private static native RootJuke getCatalogHomeNative(JukeException e);

    private static native RootJuke getUserHomeNative(JukeException e);

    /**
     * The parameter names describe native positions only; the wrappers fill them either with an
     * empty string plus userId or with userId plus a link or id.
     */
    private static native GenreDataSet getGenresNative(String accountType, String userContext, JukeException e);

    private static native Artist getArtistNative(String accountType, String userContext, JukeException e);

    private static native Album getAlbumNative(String accountType, String userContext, JukeException e);

    private static native UserInfo getUserInfoNative(JukeException e);

    private static native GenreDataSet getGenreByUrlNative(String accountType, String userContext, JukeException e);

    private static native Track getTrackNative(String accountType, String userContext, JukeException e);

    private static native ChartDataSet getAlbumChartsNative(String accountType, String userContext, JukeException e);

    private static native ArtistDataSet getUserFavoritedArtistsNative(String accountType, String userContext, JukeException e);

    private static native PlaylistDataSet getUserFavoritedPlaylistsNative(String accountType, String userContext, JukeException e);

    private static native AlbumDataSet getUserFavoritedAlbumsNative(String accountType, String userContext, JukeException e);

    private static native AlbumDataSet getCatalogAlbumsNative(String accountType, String userContext, JukeException e);

    private static native ArtistDataSet searchArtistsNative(String accountType, String userContext, String criterion, JukeException e);

    private static native AlbumDataSet searchAlbumsNative(String accountType, String userContext, String criterion, JukeException e);

    private static native TrackDataSet searchTracksNative(String accountType, String userContext, String criterion, JukeException e);

    private static native SearchDataSet autoCompleteSearchNative(String accountType, String userContext, String criterion, JukeException e);

    private static native TrackDataSet getUserFavoritedTracksNative(String accountType, String userContext, JukeException e);

    private static native AlbumDataSet getAlbumChartNative(String accountType, String userContext, JukeException e);

    private static native TrackDataSet getCatalogTracksNative(String accountType, String userContext, JukeException e);

    private static native ChartDataSet getTrackChartsNative(String accountType, String userContext, JukeException e);

    private static native PlaylistDataSet getUsersPlaylistsNative(String accountType, String userContext, JukeException e);

    private static native TrackDataSet getFavoriteTracksByArtistNative(String accountType, String userContext, JukeException e);

    private static native RadioDataSet getRadiosNative(String accountType, String userContext, JukeException e);

    private static native TrackDataSet getRadioNative(String accountType, String userContext, JukeException e);

    private static native RootJuke getUserPortalsHomeNative(JukeException e);

    private static native PlaylistDataSet getUserPublicPlaylistsNative(String accountType, String userContext, JukeException e);

    private static native ArtistDataSet getCatalogArtistsNative(String accountType, String userContext, JukeException e);

    private static native PlaybackDataSet getPlaybackNative(String accountType, String userContext, JukeException e);

    /**
     * The two favorites natives take a single string before the exception, unlike the two-string
     * form most others use.
     */
    private static native boolean addToFavoritesNative(String userContext, JukeException e);

    private static native boolean deleteFromFavoritesNative(String userContext, JukeException e);

    private static native PlaylistDataSet searchPlaylistsNative(String accountType, String userContext, String criterion, JukeException e);

    private static native EntryDataSet getUserPlaylistEntriesNative(String accountType, String userContext, JukeException e);

    private static native EntryDataSet getPlaylistEntriesNative(String accountType, String userContext, JukeException e);

    /**
     * Returns String, while the album and playlist variants below return boolean.
     */
    private static native String createPlaylistNative(String accountType, String userContext, JukeException e);

    private static native String addTrackToPlaylistNative(String accountType, String userContext, JukeException e);

    private static native boolean addAlbumToPlaylistNative(String accountType, String userContext, JukeException e);

    private static native boolean addPlaylistToPlaylistNative(String accountType, String userContext, JukeException e);

    /**
     * Like the home, user-info and portals natives, takes only the exception object.
     */
    private static native SubscriptionDataSet getUserSubscriptionsNative(JukeException e);
}
