package com.solrovia.playfi.sdk.beatsmusic;

import android.content.Context;

import com.solrovia.playfi.sdk.player.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Facade for BeatsMusic SDK interaction.</p>
 *
 */
public class BeatsMusicFacade {

    /** List of media sources. */
    private List<MediaSource> playerListeners = new ArrayList<MediaSource>();

    /** SDK delegate. */
    private BeatsMusicSdkDelegate delegate;


    /**
     * Lazy-loaded static Singleton Container class, Java guarantees instantiation only on access.
     */
    private static class BeatsMusicFacadeHolder {
        /**
         * Built when the holder class is first initialized, on the first getInstance call; the JVM
         * runs this once even if several threads call at the same time.
         */
        private static final BeatsMusicFacade instance = new BeatsMusicFacade();
    }

    /**
     * Getter for the singleton instance.
     *
     * @return The singleton instance
     */
    public static BeatsMusicFacade getInstance() {
        // Every call returns the same instance; the first call here is what runs the private
        // constructor.
        return BeatsMusicFacadeHolder.instance;
    }

    /**
     * Singleton constructor.
     */
    private BeatsMusicFacade() {
        // Facade and delegate are both singletons, so all facade calls share one delegate and its
        // one bridge.
        delegate = BeatsMusicSdkDelegate.getInstance();

        // BeatsMusicProvider is added once, at construction, and is the only entry this class ever
        // puts in the list.
        playerListeners.add(BeatsMusicProvider.getInstance());
    }


    /**
     * Gets the password reset url.
     *
     * @return Password reset url.
     */
    public String getResetPasswordUrl() {
        return delegate.getResetPasswordUrl();
    }

    /**
     * Gets the register url.
     *
     * @return Register url.
     */
    public String getRegisterUrl() {
        return delegate.getRegisterUrl();
    }

    /**
     * Gets the subscribe url.
     *
     * @return Subscribe url.
     */
    public String getSubscribeUrl() {
        return delegate.getSubscribeUrl();
    }

    /**
     * Checks if the user is currently logged in.
     *
     * @return True if logged in.
     */
    public boolean isLoggedIn() {
        // Both must hold. Short-circuit && means hasValidSession is only asked when isLoggedIn is
        // true. It can throw ResultException, so this method can throw too.
        return delegate.isLoggedIn() && delegate.hasValidSession();
    }

    /**
     * Reports the Beats Music entry for the given context.
     *
     * @param context Application context, may be null.
     */
    public void init(Context context) {
        // This only logs an entry event and does no setup, so no other method here checks that it
        // has run.
        delegate.trackEntry(context);
    }

    /**
     * Logs the user in.
     *
     * @param user     User name.
     * @param password User password.
     */
    public void login(String user, String password) {
        // The delegate may skip the native login without any error; a native login failure
        // surfaces as ResultException.
        delegate.login(user, password);
    }

    /**
     * Logs the user out.
     */
    public void logout() {
        delegate.logout();
    }


    /**
     * Gets the editor picks highlights.
     *
     * @return RecommendationResultSet Object containing the highlights.
     */
    public RecommendationResultSet getEditorPicksHighlights() {
        return delegate.getEditorPicksHighlights();
    }

    /**
     * Gets the Just for You recommendations.
     *
     * @param searchString Query string to search.
     * @param offset       Offset for pagination.
     * @param limit        Limit for pagination.
     * @return RecommendationResultSet Object containing the recommendations.
     */
    public RecommendationResultSet getJustForYouRecommendations(String searchString, int offset, int limit) {
        // This and the query methods below pass arguments straight to the delegate and let
        // ResultException from the bridge propagate unchanged.
        return delegate.getJustForYouRecommendations(searchString, offset, limit);
    }

    /**
     * Gets the user's playlists.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return PlaylistResultSet2 Object containing the user's playlists.
     */
    public PlaylistResultSet2 getUserPlaylists(int offset, int limit) {
        return delegate.getUserPlaylists(offset, limit);
    }

    /**
     * Gets the user's subscribed playlists.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return PlaylistResultSet2 Object containing the subscribed playlists.
     */
    public PlaylistResultSet2 getUserSubscriptions(int offset, int limit) {
        return delegate.getUserSubscriptions(offset, limit);
    }

    /**
     * Gets the artists in the user's library.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return ArtistResultSet2 Object containing the library artists.
     */
    public ArtistResultSet2 getUserLibraryArtists(int offset, int limit) {
        return delegate.getUserLibraryArtists(offset, limit);
    }

    /**
     * Gets the albums of the given artist in the user's library.
     *
     * @param artistId The artist ID.
     * @param offset   Offset for pagination.
     * @return AlbumResultSet2 Object containing the albums.
     */
    public AlbumResultSet2 getUserLibraryArtistAlbums(String artistId, int offset) {
        // Takes only an offset, with no limit, like the library's artist and album track lookups.
        return delegate.getUserLibraryArtistAlbums(artistId, offset);
    }

    /**
     * Gets the tracks of the given artist in the user's library.
     *
     * @param artistId The artist ID.
     * @param offset   Offset for pagination.
     * @return BeatsMusicSongResultSet Object containing the tracks.
     */
    public BeatsMusicSongResultSet getUserLibraryArtistTracks(String artistId, int offset) {
        return delegate.getUserLibraryArtistTracks(artistId, offset);
    }

    /**
     * Gets the tracks of the given album in the user's library.
     *
     * @param albumId The album ID.
     * @param offset  Offset for pagination.
     * @return BeatsMusicSongResultSet Object containing the tracks.
     */
    public BeatsMusicSongResultSet getUserLibraryAlbumTracks(String albumId, int offset) {
        return delegate.getUserLibraryAlbumTracks(albumId, offset);
    }

    /**
     * Gets the albums in the user's library.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return AlbumResultSet2 Library albums.
     */
    public AlbumResultSet2 getUserLibraryAlbums(int offset, int limit) {
        return delegate.getUserLibraryAlbums(offset, limit);
    }

    /**
     * Gets the tracks in the user's library.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return BeatsMusicSongResultSet Object containing the library tracks.
     */
    public BeatsMusicSongResultSet getUserLibraryTracks(int offset, int limit) {
        return delegate.getUserLibraryTracks(offset, limit);
    }

    /**
     * Gets the tracks for the given artist ID.
     *
     * @param artistId The Artist ID.
     * @param offset   Offset for pagination.
     * @param limit    Limit for pagination.
     * @return BeatsMusicSongResultSet Object containing the results.
     */
    public BeatsMusicSongResultSet getArtistTracks(String artistId, int offset, int limit) {
        return delegate.getArtistTracks(artistId, offset, limit);
    }

    /**
     * Gets the tracks for the given album ID.
     *
     * @param albumId The Album ID.
     * @param offset  Offset for pagination.
     * @param limit   Limit for pagination.
     * @return BeatsMusicSongResultSet Object containing the results.
     */
    public BeatsMusicSongResultSet getAlbumTracks(String albumId, int offset, int limit) {
        return delegate.getAlbumTracks(albumId, offset, limit);
    }

    /**
     * Gets genres.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return GenreResultSet2 Object containing genres.
     */
    public GenreResultSet2 getGenres(int offset, int limit) {
        return delegate.getGenres(offset, limit);
    }

    /**
     * Gets activities.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return BeatsMusicActivityResultSet Object containing activities.
     */
    public BeatsMusicActivityResultSet getActivities(int offset, int limit) {
        return delegate.getActivities(offset, limit);
    }

    /**
     * Gets curators.
     *
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return CuratorResultSet Object containing curators.
     */
    public CuratorResultSet getCurators(int offset, int limit) {
        return delegate.getCurators(offset, limit);
    }

    /**
     * Gets the playlists for the given genre ID.
     *
     * @param genreId  The genre ID.
     * @param offset   Offset for pagination.
     * @param limit    Limit for pagination.
     * @return PlaylistResultSet2 Object containing the playlists.
     */
    public PlaylistResultSet2 getGenrePlaylists(String genreId, int offset, int limit) {
        return delegate.getGenrePlaylists(genreId, offset, limit);
    }

    /**
     * Gets the playlists for the given activity ID.
     *
     * @param activityId The activity ID.
     * @param offset     Offset for pagination.
     * @param limit      Limit for pagination.
     * @return PlaylistResultSet2 Object containing the playlists.
     */
    public PlaylistResultSet2 getActivityPlaylists(String activityId, int offset, int limit) {
        return delegate.getActivityPlaylists(activityId, offset, limit);
    }

    /**
     * Gets the playlists for the given curator ID.
     *
     * @param curatorId The curator ID.
     * @param offset    Offset for pagination.
     * @param limit     Limit for pagination.
     * @return PlaylistResultSet2 Object containing the playlists.
     */
    public PlaylistResultSet2 getCuratorPlaylists(String curatorId, int offset, int limit) {
        return delegate.getCuratorPlaylists(curatorId, offset, limit);
    }

    /**
     * Rates the given track ID: like or dislike.
     *
     * @param trackId The unique track ID.
     * @param isLike  True to like, false to dislike.
     */
    public void updateTrackRating(String trackId, boolean isLike) {
        // Nothing is returned; failure shows only as ResultException.
        delegate.updateTrackRating(trackId, isLike);
    }

    /**
     * Gets the results for the given artist name.
     *
     * @param name   The artist name.
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return SearchResultSet Object containing the results.
     */
    public SearchResultSet searchArtists(String name, int offset, int limit) {
        return delegate.getArtistSearchResults(name, offset, limit);
    }

    /**
     * Gets the results for the given album name.
     *
     * @param name   The album name.
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return SearchResultSet Object containing the results.
     */
    public SearchResultSet searchAlbums(String name, int offset, int limit) {
        return delegate.getAlbumSearchResults(name, offset, limit);
    }

    /**
     * Gets the results for the given playlist name.
     *
     * @param name   The playlist name.
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return SearchResultSet Object containing the results.
     */
    public SearchResultSet searchPlaylists(String name, int offset, int limit) {
        return delegate.getPlaylistSearchResults(name, offset, limit);
    }

    /**
     * Gets the results for the given genre name.
     *
     * @param name   The genre name.
     * @param offset Offset for pagination.
     * @param limit  Limit for pagination.
     * @return SearchResultSet Object containing the results.
     */
    public SearchResultSet searchGenres(String name, int offset, int limit) {
        return delegate.getGenreSearchResults(name, offset, limit);
    }

    /**
     * Gets the current user.
     *
     * @return BeatsMusicUser Object containing the user object.
     */
    public BeatsMusicUser getCurrentUser() {
        return delegate.getCurrentUser();
    }

    /**
     * Gets the tracks for the given playlist ID.
     *
     * @param playlistId The playlist ID.
     * @param offset     Offset for pagination.
     * @param limit      Limit for pagination.
     * @return BeatsMusicSongResultSet Object containing the results.
     */
    public BeatsMusicSongResultSet getPlaylistTracks(String playlistId, int offset, int limit) {
        return delegate.getPlaylistTracks(playlistId, offset, limit);
    }

    /**
     * Gets the albums for the artist with the given ID.
     *
     * @param artistId The artist ID.
     * @param offset   Offset for pagination.
     * @param limit    Limit for pagination.
     * @return AlbumResultSet2 Object containing the results.
     */
    public AlbumResultSet2 getArtistAlbums(String artistId, int offset, int limit) {
        return delegate.getArtistAlbums(artistId, offset, limit);
    }

    /**
     * Gets the album with the given ID.
     *
     * @param id The album ID.
     * @return BeatsMusicAlbum Object containing the album.
     */
    public BeatsMusicAlbum getAlbumById(String id) {
        return delegate.getAlbumById(id);
    }

    /**
     * Gets the playlist with the given ID.
     *
     * @param id The playlist ID.
     * @return Playlist2 Object containing the playlist.
     */
    public Playlist2 getPlaylistById(String id) {
        return delegate.getPlaylistById(id);
    }

    /**
     * Gets the genre with the given ID.
     *
     * @param id The ID.
     * @return Genre2 Object containing the result.
     */
    public Genre2 getGenreById(String id) {
        return delegate.getGenreById(id);
    }

    /**
     * Gets the artist with the given id.
     *
     * @param id The ID.
     * @return Artist2 Object containing the result.
     */
    public Artist2 getArtistById(String id) {
        return delegate.getArtistById(id);
    }

    /**
     * Gets the predictive search results for the given partial query.
     *
     * @param searchFragment The partial query.
     * @return SearchResultSet Object containing the results.
     */
    public SearchResultSet getPredictiveSearchResults(String searchFragment) {
        return delegate.getPredictiveSearchResults(searchFragment);
    }

    /**
     * Gets the rating for the given track ID.
     *
     * @param trackId The track ID.
     * @return Rating Object containing the result.
     */
    public Rating getRating(String trackId) {
        return delegate.getRating(trackId);
    }
}
