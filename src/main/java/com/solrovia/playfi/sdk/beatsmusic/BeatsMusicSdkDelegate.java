package com.solrovia.playfi.sdk.beatsmusic;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlaybackPositionListener;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * <p>Delegate for the Beats Music SDK.</p>
 *
 */
class BeatsMusicSdkDelegate implements PlaybackPositionListener {

    /**
     * The instance is created when this holder class is first used, which is the first getInstance
     * call.
     */
    protected static class BeatsMusicDelegateHolder {
        private static final BeatsMusicSdkDelegate instance = new BeatsMusicSdkDelegate();
    }

    /**
     * All callers get the single holder instance; the protected constructor still lets
     * same-package code or subclasses create further instances.
     */
    protected static synchronized BeatsMusicSdkDelegate getInstance() {
        return BeatsMusicDelegateHolder.instance;
    }

    /**
     * Empty; the bridge field is set by its initializer, so every instance owns its own bridge.
     */
    protected BeatsMusicSdkDelegate() {
    }

    /** Log prefix & tag */
    private static String logTag = "sdk.beats";
    private static String logPrefix = "PlayFiBeatsSingleton" + " - ";

    /** The bridge */
    private BeatsMusicSdkBridge bridge = new BeatsMusicSdkBridge();


    /**
     * Logs an "entry" event with the caller's package name and the controller's current state
     * label. A null context is allowed and logs a null package name.
     */
    protected void trackEntry(Context context) {
        PlayFiController controller = PlayFiController.getInstance();
        // The state label is read at call time, so it reflects the controller state at the moment
        // entry is tracked.
        controller.logEvent("BeatsMusic", "entry", context != null ? context.getPackageName() : null, controller.getStateLabel(controller.getCurrentState()));
    }

    @Override
    public void handleStateChange(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEndInfo streamItemIdentifier) {

    }

    /**
     * Logs the user in with the given credentials, unless one of them is empty.
     *
     * @param user     User name.
     * @param password User password.
     */
    protected void login(String user, String password) {
        // The bridge is called only when both values fail the org.apache.commons.lang3.StringUtils.isEmpty check. Otherwise this
        // returns silently with no login attempt and no exception, so a caller cannot tell a
        // skipped login from a successful one.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(user) && !org.apache.commons.lang3.StringUtils.isEmpty(password))
            bridge.login(user, password);
    }

    /**
     * Gets the password reset url.
     *
     * @return Password reset url.
     */
    protected String getResetPasswordUrl() {
        // Constant string; no native call is made, so this needs no session and raises no
        // ResultException. The same holds for the register and subscribe addresses.
        return "https://account.beatsmusic.com/reset-password";
    }

    /**
     * Gets the register url.
     *
     * @return Register url.
     */
    protected String getRegisterUrl() {
        return "https://account.beatsmusic.com/register";
    }

    /**
     * Gets the subscribe url.
     *
     * @return Subscribe url.
     */
    protected String getSubscribeUrl() {
        return "https://account.beatsmusic.com/subscription/subscribe";
    }

    /**
     * Logs the user out.
     */
    protected void logout() {
        // The bridge's logout has no error holder, so no ResultException is raised by its check.
        bridge.logout();
    }

    /**
     * Checks if the user is currently logged in.
     *
     * @return True if logged in.
     */
    protected boolean isLoggedIn() {
        // Reports the native logged-in flag only; BeatsMusicFacade.isLoggedIn also requires
        // hasValidSession.
        return bridge.isLoggedIn();
    }

    /**
     * Checks if the user has a valid session.
     *
     * @return True if session is valid.
     */
    protected boolean hasValidSession() {
        // Can throw ResultException, unlike isLoggedIn.
        return bridge.hasValidSession();
    }

    /**
     * Gets the Just for You recommendations.
     *
     * @param searchString Query string to search.
     * @param offset       Offset for pagination.
     * @param limit        Limit for pagination.
     * @return RecommendationResultSet Object containing the recommendations.
     */
    protected RecommendationResultSet getJustForYouRecommendations(String searchString, int offset, int limit) {
        // From here on each method hands its arguments to the bridge unchanged; this class adds no
        // validation, caching or retries.
        return bridge.getJustForYouRecommendations(searchString, offset, limit);
    }

    /**
     * Gets the editor picks highlights.
     *
     * @return RecommendationResultSet Object containing the highlights.
     */
    protected RecommendationResultSet getEditorPicksHighlights() {
        return bridge.getEditorPicksHighlights();
    }

    /**
     * Gets the user's playlists.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return PlaylistResultSet2 Object containing the user's playlists.
     */
    protected PlaylistResultSet2 getUserPlaylists(int offset, int limit) {
        return bridge.getUserPlaylists(offset, limit);
    }

    /**
     * Gets the user's subscribed playlists.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return PlaylistResultSet2 Object containing the subscribed playlists.
     */
    protected PlaylistResultSet2 getUserSubscriptions(int offset, int limit) {
        return bridge.getUserSubscriptions(offset, limit);
    }

    /**
     * Gets the artists in the user's library.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return ArtistResultSet2 Object containing the library artists.
     */
    protected ArtistResultSet2 getUserLibraryArtists(int offset, int limit) {
        return bridge.getUserLibraryArtists(offset, limit);
    }

    /**
     * Gets the albums of the given artist in the user's library.
     *
     * @param artistId The artist ID.
     * @param offset   Offset for pagination.
     * @return AlbumResultSet2 Object containing the albums.
     */
    protected AlbumResultSet2 getUserLibraryArtistAlbums(String artistId, int offset) {
        // Only an offset is passed; there is no limit for these library lookups.
        return bridge.getUserLibraryArtistAlbums(artistId, offset);
    }

    /**
     * Gets the tracks of the given artist in the user's library.
     *
     * @param artistId The artist ID.
     * @param offset   Offset for pagination.
     * @return BeatsMusicSongResultSet Object containing the tracks.
     */
    protected BeatsMusicSongResultSet getUserLibraryArtistTracks(String artistId, int offset) {
        return bridge.getUserLibraryArtistTracks(artistId, offset);
    }

    /**
     * Gets the tracks of the given album in the user's library.
     *
     * @param albumId The album ID.
     * @param offset  Offset for pagination.
     * @return BeatsMusicSongResultSet Object containing the tracks.
     */
    protected BeatsMusicSongResultSet getUserLibraryAlbumTracks(String albumId, int offset) {
        return bridge.getUserLibraryAlbumTracks(albumId, offset);
    }

    /**
     * Gets the albums in the user's library.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return AlbumResultSet2 Library albums.
     */
    protected AlbumResultSet2 getUserLibraryAlbums(int offset, int limit) {
        return bridge.getUserLibraryAlbums(offset, limit);
    }

    /**
     * Gets the tracks in the user's library.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return BeatsMusicSongResultSet Object containing the library tracks.
     */
    protected BeatsMusicSongResultSet getUserLibraryTracks(int offset, int limit) {
        return bridge.getUserLibraryTracks(offset, limit);
    }

    /**
     * Gets a list of tracks for the given artist id.
     *
     * @param artistId The artist ID.
     * @param offset   Offset for pagination.
     * @param limit    Limit for pagination.
     * @return BeatsMusicSongResultSet Object containing the results.
     */
    protected BeatsMusicSongResultSet getArtistTracks(String artistId, int offset, int limit) {
        return bridge.getArtistTracks(artistId, offset, limit);
    }

    /**
     * Gets a list of songs for the given album ID.
     *
     * @param albumId The album ID.
     * @param offset  Offset for pagination.
     * @param limit   Limit for pagination.
     * @return BeatsMusicSongResultSet Object containing the results.
     */
    protected BeatsMusicSongResultSet getAlbumTracks(String albumId, int offset, int limit) {
        return bridge.getAlbumTracks(albumId, offset, limit);
    }

    /**
     * Gets genres.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return GenreResultSet2 Object containing genres.
     */
    protected GenreResultSet2 getGenres(int offset, int limit) {
        return bridge.getGenres(offset, limit);
    }

    /**
     * Gets activities.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return BeatsMusicActivityResultSet Object containing activities.
     */
    protected BeatsMusicActivityResultSet getActivities(int offset, int limit) {
        return bridge.getActivities(offset, limit);
    }

    /**
     * Gets curators.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return CuratorResultSet Object containing curators.
     */
    protected CuratorResultSet getCurators(int offset, int limit) {
        return bridge.getCurators(offset, limit);
    }

    /**
     * Gets the playlists of a genre.
     *
     * @param genreId  Genre ID to search.
     * @param offset   Offset for pagination.
     * @param limit    Limit for pagination.
     * @return PlaylistResultSet2 Object containing the playlists.
     */
    protected PlaylistResultSet2 getGenrePlaylists(String genreId, int offset, int limit) {
        return bridge.getGenrePlaylists(genreId, offset, limit);
    }

    /**
     * Gets the playlists of an activity.
     *
     * @param activityId Activity ID to search.
     * @param offset     Offset for pagination.
     * @param limit      Limit for pagination.
     * @return PlaylistResultSet2 Object containing the playlists.
     */
    protected PlaylistResultSet2 getActivityPlaylists(String activityId, int offset, int limit) {
        return bridge.getActivityPlaylists(activityId, offset, limit);
    }

    /**
     * Gets the playlists of a curator.
     *
     * @param curatorId Curator ID to search.
     * @param offset    Offset for pagination.
     * @param limit     Limit for pagination.
     * @return PlaylistResultSet2 Object containing the playlists.
     */
    protected PlaylistResultSet2 getCuratorPlaylists(String curatorId, int offset, int limit) {
        return bridge.getCuratorPlaylists(curatorId, offset, limit);
    }

    /**
     * Rates the given trackId: like or dislike.
     *
     * @param trackId The unique track id.
     * @param isLike  True to like, false to dislike.
     */
    protected void updateTrackRating(String trackId, boolean isLike) {
        // Nothing is returned; failure is reported only by ResultException from the bridge.
        bridge.updateTrackRating(trackId, isLike);
    }

    /**
     * Gets the results for the given artist name.
     *
     * @param name   The artist name.
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return SearchResultSet Object containing the results.
     */
    protected SearchResultSet getArtistSearchResults(String name, int offset, int limit) {
        return bridge.getArtistSearchResults(name, offset, limit);
    }

    /**
     * Gets the results for the given album name.
     *
     * @param name   The album name.
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return SearchResultSet Object containing the results.
     */
    protected SearchResultSet getAlbumSearchResults(String name, int offset, int limit) {
        return bridge.getAlbumSearchResults(name, offset, limit);
    }

    /**
     * Gets the results for the given playlist name.
     *
     * @param name   The playlist name.
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return SearchResultSet Object containing the results.
     */
    protected SearchResultSet getPlaylistSearchResults(String name, int offset, int limit) {
        return bridge.getPlaylistSearchResults(name, offset, limit);
    }

    /**
     * Gets the results for the given genre name.
     *
     * @param name   The genre name.
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return SearchResultSet Object containing the results.
     */
    protected SearchResultSet getGenreSearchResults(String name, int offset, int limit) {
        return bridge.getGenreSearchResults(name, offset, limit);
    }

    /**
     * Gets the current user.
     *
     * @return BeatsMusicUser Object containing the user object.
     */
    protected BeatsMusicUser getCurrentUser() {
        // Depends on whatever session the native side currently holds; no id is passed.
        return bridge.getUserInfo();
    }

    /**
     * Gets the tracks for the given playlist ID.
     *
     * @param playlistId The playlist ID.
     * @param offset     Offset for pagination.
     * @param limit      Limit for pagination.
     * @return BeatsMusicSongResultSet Object containing the results.
     */
    protected BeatsMusicSongResultSet getPlaylistTracks(String playlistId, int offset, int limit) {
        return bridge.getPlaylistTracks(playlistId, offset, limit);
    }

    /**
     * Gets the albums for the artist with the given ID.
     *
     * @param artistId The artist ID.
     * @param offset   Offset for pagination.
     * @param limit    Limit for pagination.
     * @return AlbumResultSet2 Object containing the results.
     */
    protected AlbumResultSet2 getArtistAlbums(String artistId, int offset, int limit) {
        return bridge.getArtistAlbums(artistId, offset, limit);
    }

    /**
     * Gets the album with the given ID.
     *
     * @param id The album ID.
     * @return BeatsMusicAlbum Object containing the album.
     */
    protected BeatsMusicAlbum getAlbumById(String id) {
        return bridge.getAlbum(id);
    }

    /**
     * Gets the playlist with the given ID.
     *
     * @param id The playlist ID.
     * @return Playlist2 Object containing the playlist.
     */
    protected Playlist2 getPlaylistById(String id) {
        return bridge.getPlaylist(id);
    }

    /**
     * Gets the genre with the given ID.
     *
     * @param id The ID.
     * @return Genre2 Object containing the result.
     */
    protected Genre2 getGenreById(String id) {
        return bridge.getGenre(id);
    }

    /**
     * Gets the artist with the given id.
     *
     * @param id The ID.
     * @return Artist2 Object containing the result.
     */
    protected Artist2 getArtistById(String id) {
        return bridge.getArtist(id);
    }

    /**
     * Gets the predictive search results for the given partial query.
     *
     * @param searchFragment The partial query.
     * @return SearchResultSet Object containing the results.
     */
    protected SearchResultSet getPredictiveSearchResults(String searchFragment) {
        return bridge.getPredictiveSearchResults(searchFragment);
    }

    /**
     * Gets the rating for the given track id.
     *
     * @param trackId The track ID.
     * @return Rating Object containing the result.
     */
    protected Rating getRating(String trackId) {
        return bridge.getRating(trackId);
    }
}
