package com.solrovia.playfi.sdk.beatsmusic;

/**
 * Static Java front for the native Beats Music library. Each wrapper forwards its arguments
 * unchanged to the matching native method and returns its result. Calls that can fail take a
 * ResultException argument instead of declaring a thrown exception.
 */
public class PlayFiBeatsMusicSDKJNI {

/**
 * Load the Beats Music Platform Wrapper library
 */
static {
   // Runs once, when the class is first initialized. On Android the name maps to
   // libplayfibeatsmusic.so. If the library cannot be loaded, UnsatisfiedLinkError ends class
   // initialization, and every later use of this class fails with NoClassDefFoundError.
   System.loadLibrary("playfibeatsmusic");
}

/*** User Management ***/

/**
 * Authentication Request.
 *
 * @param username The username of the user
 * @param password The password of the user
 * @param error    The ResultException provided by the Beats Music library
 * @return Returns the response code of the login request.
 */
public static int login(String username, String password, ResultException error) {
   // Credentials reach native code as plain Java strings. The int result is the library's response
   // code, not a success flag.
   return loginNative(username, password, error);
}

/**
 * Log the current user out.
 */
public static void logout() {
   // Takes no error argument, so a failed logout has no ResultException to report through.
   logoutNative();
}

/**
 * Retrieve if a user is logged in or not.
 *
 * @return True if the user is logged in, false otherwise.
 */
public static boolean isUserLoggedIn() {
   // Takes no error argument, unlike isUserSubscribed.
   return isUserLoggedInNative();
}

/**
 * Retrieve whether the logged in user is subscribed.
 *
 * @param error The ResultException provided by the Beats Music library
 * @return True if the user is subscribed to Beats Music service, false otherwise.
 */
public static boolean isUserSubscribed(ResultException error) {
   return isUserSubscribedNative(error);
}

/**
 * Retrieve a BeatsMusicUser object containing information about the logged in user.
 *
 * @param error The ResultException provided by the Beats Music library
 * @return A BeatsMusicUser object containing information about the logged in user.
 */
public static BeatsMusicUser getUserInfo(ResultException error) {
   return getUserInfoNative(error);
}

/******* Activities *******/

/**
 * Retrieve all available activities.
 *
 * @param offset The offset into the list of activities
 * @param limit  The number of activities to return
 * @param error  The ResultException provided by the Beats Music library
 * @return Returns a BeatsMusicActivityResultSet containing the requested list of activities.
 */
public static BeatsMusicActivityResultSet getActivities(int offset, int limit, ResultException error) {
   // offset and limit are passed through unchecked, so a negative value reaches the library as it
   // is.
   return getActivitiesNative(offset, limit, error);
}

/**
 * Retrieve playlist instances for a given activity.
 *
 * @param activityId The activity ID
 * @param offset     The offset into the list of playlists
 * @param limit      The number of playlists to return
 * @param error      The ResultException provided by the Beats Music library
 * @return Returns a PlaylistResultSet2 containing the requested list of playlists.
 */
public static PlaylistResultSet2 getActivityPlaylists(String activityId, int offset, int limit, ResultException error) {
   // Uses the same paging pair as the other list calls: offset is the position in the list to
   // start from, and limit is the number of items to return.
   return getActivityPlaylistsNative(activityId, offset, limit, error);
}

/******* Genres *******/

/**
 * Retrieve all available genres.
 *
 * @param offset The offset into the list of genres
 * @param limit  The number of genres to return
 * @param error  The ResultException provided by the Beats Music library
 * @return Returns a GenreResultSet2 containing the requested list of genres.
 */
public static GenreResultSet2 getGenres(int offset, int limit, ResultException error) {
   return getGenresNative(offset, limit, error);
}

/**
 * Retrieve a genre object for the given Beats Music genre ID.
 *
 * @param genreId A Beats Music genre ID
 * @param error   The ResultException provided by the Beats Music library
 * @return Returns a Genre2 containing the requested genre.
 */
public static Genre2 getGenre(String genreId, ResultException error) {
   return getGenreNative(genreId, error);
}

/**
 * Retrieve all available playlist containing the given genre.
 *
 * @param genreId The Beats Music genre ID of the genre
 * @param offset  The offset into the list of playlists
 * @param limit   The number of playlists to return
 * @param error   The ResultException provided by the Beats Music library
 * @return Returns a PlaylistResultSet2 containing the requested list of playlists.
 */
public static PlaylistResultSet2 getGenrePlaylists(String genreId, int offset, int limit, ResultException error) {
   return getGenrePlaylistsNative(genreId, offset, limit, error);
}

/******* Curators *******/

/**
 * Retrieve all available curators.
 *
 * @param offset The offset into the list of curators
 * @param limit  The number of curators to return
 * @param error  The ResultException provided by the Beats Music library
 * @return Returns a CuratorResultSet containing the requested list of curators.
 */
public static CuratorResultSet getCurators(int offset, int limit, ResultException error) {
   return getCuratorsNative(offset, limit, error);
}

/**
 * Retrieve playlist instances from an identified curator.
 *
 * @param curatorId The curator ID
 * @param offset    The offset into the list of curator playlists
 * @param limit     The number of playlists to return
 * @param error     The ResultException provided by the Beats Music library
 * @return Returns a PlaylistResultSet2 containing the requested list of playlists.
 */
public static PlaylistResultSet2 getCuratorPlaylists(String curatorId, int offset, int limit, ResultException error) {
   return getCuratorPlaylistsNative(curatorId, offset, limit, error);
}

/******* Editor's Picks *******/

/**
 * Retrieve editor's picks highlights.
 *
 * @param error The ResultException provided by the Beats Music library
 * @return Returns a RecommendationResultSet containing the requested recommendations.
 */
public static RecommendationResultSet getEditorPicksHighlights(ResultException error) {
   // Takes no paging arguments.
   return getEditorPicksHighlightsNative(error);
}

/******* Track Ratings *******/

/**
 * Update track rating.
 *
 * @param trackId The Beats Music track ID
 * @param isLike  True if track is liked, false otherwise.
 * @param error   The ResultException provided by the Beats Music library
 * @return Returns the response code of the rating request.
 */
public static int updateTrackRating(String trackId, boolean isLike, ResultException error) {
   // isLike true sends a like and false sends the opposite. There is no separate call here to
   // clear a rating.
   return updateTrackRatingNative(trackId, isLike, error);
}

/**
 * Returns the rating of the given track
 *
 * @param trackId the track id of the track to check the rating for
 * @param error   The ResultException provided by the Beats Music library
 * @return Returns the {@link Rating} of the track.
 */
public static Rating getRating(String trackId, ResultException error) {
   return getRatingNative(trackId, error);
}

/******* User Playlists *******/

/**
 * Retrieve all available user playlists.
 *
 * @param offset The offset into the list of playlists
 * @param limit  The number of playlists to return
 * @param error  The ResultException provided by the Beats Music library
 * @return Returns a PlaylistResultSet2 containing information for the requested list of
 * playlists.
 */
public static PlaylistResultSet2 getUserPlaylists(int offset, int limit, ResultException error) {
   return getUserPlaylistsNative(offset, limit, error);
}

/******* User Subscriptions *******/

/**
 * Retrieve all available user subscriptions.
 *
 * @param offset The offset into the list of subscriptions
 * @param limit  The number of subscriptions to return
 * @param error  The ResultException provided by the Beats Music library
 * @return Returns a PlaylistResultSet2 containing information for the requested list of
 * subscriptions.
 */
public static PlaylistResultSet2 getUserSubscriptions(int offset, int limit, ResultException error) {
   return getUserSubscriptionsNative(offset, limit, error);
}

/******* User Library Artists *******/

/**
 * Retrieve all available user library artists.
 *
 * @param offset The offset into the list of library artists
 * @param limit  The number of library artists to return
 * @param error  The ResultException provided by the Beats Music library
 * @return Returns an ArtistResultSet2 object containing information for the requested user
 * library artists.
 */
public static ArtistResultSet2 getUserLibraryArtists(int offset, int limit, ResultException error) {
   return getUserLibraryArtistsNative(offset, limit, error);
}

/******* User Library Albums *******/

/**
 * Retrieve all available user library albums.
 *
 * @param offset The offset into the list of library albums
 * @param limit  The number of library albums to return
 * @param error  The ResultException provided by the Beats Music library
 * @return Returns an AlbumResultSet2 object containing information about the requested list of
 * albums.
 */
public static AlbumResultSet2 getUserLibraryAlbums(int offset, int limit, ResultException error) {
   return getUserLibraryAlbumsNative(offset, limit, error);
}

/******* User Library Artist Albums *******/

/**
 * Retrieve all available user library artist albums.
 *
 * @param artistId The Beats Music artist ID
 * @param offset   The offset into the list of library artist albums
 * @param error    The ResultException provided by the Beats Music library
 * @return Returns an AlbumResultSet2 object containing information for the requested user
 * library artist albums.
 */
public static AlbumResultSet2 getUserLibraryArtistAlbums(String artistId, int offset, ResultException error) {
   // Takes an offset but no limit, unlike most list calls. The number of items returned is decided
   // by the native side.
   return getUserLibraryArtistAlbumsNative(artistId, offset, error);
}

/******* User Library Artist Tracks *******/

/**
 * Retrieve a list of all available user library artist tracks.
 *
 * @param artistId The Beats Music artist ID
 * @param offset   The offset into the list of tracks
 * @param error    The ResultException provided by the Beats Music library
 * @return Returns a BeatsMusicSongResultSet containing information for the requested tracks.
 */
public static BeatsMusicSongResultSet getUserLibraryArtistTracks(String artistId, int offset, ResultException error) {
   // Also takes an offset with no limit.
   return getUserLibraryArtistTracksNative(artistId, offset, error);
}

/******* User Library Album Tracks *******/

/**
 * Retrieve a list of all available user library album tracks.
 *
 * @param albumId The album ID
 * @param offset  The offset into the list of tracks
 * @param error   The ResultException provided by the Beats Music library
 * @return Returns a BeatsMusicSongResultSet containing information for the requested tracks.
 */
public static BeatsMusicSongResultSet getUserLibraryAlbumTracks(String albumId, int offset, ResultException error) {
   // Also takes an offset with no limit.
   return getUserLibraryAlbumTracksNative(albumId, offset, error);
}

/******* User Library Tracks *******/

/**
 * Retrieve all available user library tracks.
 *
 * @param offset The offset into the list of library tracks
 * @param limit  The number of library tracks to return
 * @param error  The ResultException provided by the Beats Music library
 * @return Returns a BeatsMusicSongResultSet object containing information for the requested
 * user library tracks.
 */
public static BeatsMusicSongResultSet getUserLibraryTracks(int offset, int limit, ResultException error) {
   return getUserLibraryTracksNative(offset, limit, error);
}

/******* Search Results *******/

/**
 * Search for a artists matching a specific search term.
 *
 * @param searchTerm The search term
 * @param offset     The offset into the list of search results
 * @param limit      The number of search results to return
 * @param error      The ResultException provided by the Beats Music library
 * @return Returns a SearchResultSet object containing information for the requested artist
 * search results.
 */
public static SearchResultSet getArtistSearchResults(String searchTerm, int offset, int limit, ResultException error) {
   return getArtistSearchResultsNative(searchTerm, offset, limit, error);
}

/**
 * Search for a albums matching a specific search term.
 *
 * @param searchTerm The search term
 * @param offset     The offset into the list of search results
 * @param limit      The number of search results to return
 * @param error      The ResultException provided by the Beats Music library
 * @return Returns a SearchResultSet object containing information for the requested album
 * search results.
 */
public static SearchResultSet getAlbumSearchResults(String searchTerm, int offset, int limit, ResultException error) {
   return getAlbumSearchResultsNative(searchTerm, offset, limit, error);
}

/**
 * Search for a playlists matching a specific search term.
 *
 * @param searchTerm The search term
 * @param offset     The offset into the list of search results
 * @param limit      The number of search results to return
 * @param error      The ResultException provided by the Beats Music library
 * @return Returns a SearchResultSet object containing information for the requested playlist
 * search results.
 */
public static SearchResultSet getPlaylistSearchResults(String searchTerm, int offset, int limit, ResultException error) {
   return getPlaylistSearchResultsNative(searchTerm, offset, limit, error);
}

/**
 * Search for a genres matching a specific search term.
 *
 * @param searchTerm The search term
 * @param offset     The offset into the list of search results
 * @param limit      The number of search results to return
 * @param error      The ResultException provided by the Beats Music library
 * @return Returns a SearchResultSet object containing information for the requested genre
 * search results.
 */
public static SearchResultSet getGenreSearchResults(String searchTerm, int offset, int limit, ResultException error) {
   return getGenreSearchResultsNative(searchTerm, offset, limit, error);
}

/**
 * Perform an auto-complete style - predictive - search.
 *
 * @param searchFragment The incomplete - partial - search query entered by the user.
 * @param error          The ResultException provided by the Beats Music library
 * @return Returns a SearchResultSet object containing information for the requested predictive
 * search results.
 */
public static SearchResultSet getPredictiveSearchResults(String searchFragment, ResultException error) {
   // Takes only the fragment and the error, with no paging.
   return getPredictiveSearchResultsNative(searchFragment, error);
}

/******* Artist *******/

/**
 * Retrieve all tracks for the specified Artist ID.
 *
 * @param artistId The Beats Music artist ID
 * @param offset   The offset into the list of artist tracks
 * @param limit    The number of artist tracks to return
 * @param error    The ResultException provided by the Beats Music library
 * @return Returns a BeatsMusicSongResultSet object containing information for the requested
 * artist tracks.
 */
public static BeatsMusicSongResultSet getArtistTracks(String artistId, int offset, int limit, ResultException error) {
   return getArtistTracksNative(artistId, offset, limit, error);
}

/**
 * Retrieve albums for the specified Artist ID.
 *
 * @param artistId The Beats Music artist ID
 * @param offset   The offset into the list of albums
 * @param limit    The number of albums to return
 * @param error    The ResultException provided by the Beats Music library
 * @return Returns an AlbumResultSet2 object containing information for the requested
 * artist albums.
 */
public static AlbumResultSet2 getArtistAlbums(String artistId, int offset, int limit, ResultException error) {
   return getArtistAlbumsNative(artistId, offset, limit, error);
}

/**
 * Fetches one artist by Beats Music artist ID and returns getArtistNative's result unchanged.
 */
public static Artist2 getArtist(String artistId, ResultException error) {
   return getArtistNative(artistId, error);
}
/******* Album *******/

/**
 * Retrieve album information for the specified Album ID.
 *
 * @param albumId The Beats Music album ID
 * @param error   The ResultException provided by the Beats Music library
 * @return Returns a BeatsMusicAlbum containing information about an album.
 */
public static BeatsMusicAlbum getAlbum(String albumId, ResultException error) {
   return getAlbumNative(albumId, error);
}

/******* Track *******/

/**
 * Retrieve the tracks of the given playlist.
 *
 * @param playlistId Playlist ID
 * @param offset     The offset into the list of playlist tracks
 * @param limit      The number of playlist tracks to return
 * @param error      The ResultException provided by the Beats Music library
 * @return Returns a BeatsMusicSongResultSet object containing information for the requested
 * playlist tracks.
 */
public static BeatsMusicSongResultSet getPlaylistTracks(String playlistId, int offset, int limit, ResultException error) {
   return getPlaylistTracksNative(playlistId, offset, limit, error);
}

/**
 * Retrieve the tracks of the given album.
 *
 * @param albumId The Beats Music album ID
 * @param offset  The offset into the list of album tracks
 * @param limit   The number of album tracks to return
 * @param error   The ResultException provided by the Beats Music library
 * @return Returns a BeatsMusicSongResultSet object containing information for the requested
 * album tracks.
 */
public static BeatsMusicSongResultSet getAlbumTracks(String albumId, int offset, int limit, ResultException error) {
   return getAlbumTracksNative(albumId, offset, limit, error);
}

/******* Playlist *******/

/**
 * Retrieve information about the specified Playlist ID.
 *
 * @param playlistId Playlist ID
 * @param error      The ResultException provided by the Beats Music library
 * @return Returns a Playlist2 object containing information about a Beats Music playlist.
 */
public static Playlist2 getPlaylist(String playlistId, ResultException error) {
   return getPlaylistNative(playlistId, error);
}

/******* Native methods *******/
public static native int loginNative(String username, String password, ResultException error);

/**
 * With default JNI binding, each native method links to an exported symbol built from this
 * package, class and method name. Renaming one, or moving the class, fails with
 * UnsatisfiedLinkError on the first call unless the library registers the method another way.
 */
public static native void logoutNative();

public static native boolean isUserLoggedInNative();

public static native BeatsMusicUser getUserInfoNative(ResultException error);

/**
 * The native methods are public too. Calling them directly gives the same result as the wrappers,
 * which add no checks.
 */
public static native BeatsMusicActivityResultSet getActivitiesNative(int offset, int limit, ResultException error);

public static native BeatsMusicSongResultSet getPlaylistTracksNative(String playlistId, int offset, int limit, ResultException error);

public static native PlaylistResultSet2 getActivityPlaylistsNative(String activityId, int offset, int limit, ResultException error);

public static native GenreResultSet2 getGenresNative(int offset, int limit, ResultException error);

public static native Genre2 getGenreNative(String genreId, ResultException error);

public static native PlaylistResultSet2 getGenrePlaylistsNative(String genreId, int offset, int limit, ResultException error);

public static native BeatsMusicSongResultSet getAlbumTracksNative(String albumId, int offset, int limit, ResultException error);

public static native PlaylistResultSet2 getCuratorPlaylistsNative(String curatorId, int offset, int limit, ResultException error);

public static native RecommendationResultSet getEditorPicksHighlightsNative(ResultException error);

public static native CuratorResultSet getCuratorsNative(int offset, int limit, ResultException error);

public static native int updateTrackRatingNative(String trackId, boolean isLike, ResultException error);

public static native Rating getRatingNative(String trackId, ResultException error);

public static native PlaylistResultSet2 getUserPlaylistsNative(int offset, int limit, ResultException error);

public static native PlaylistResultSet2 getUserSubscriptionsNative(int offset, int limit, ResultException error);

public static native ArtistResultSet2 getUserLibraryArtistsNative(int offset, int limit, ResultException error);

public static native BeatsMusicSongResultSet getUserLibraryTracksNative(int offset, int limit, ResultException error);

public static native AlbumResultSet2 getUserLibraryAlbumsNative(int offset, int limit, ResultException error);

public static native AlbumResultSet2 getUserLibraryArtistAlbumsNative(String artistId, int offset, ResultException error);

public static native BeatsMusicSongResultSet getUserLibraryArtistTracksNative(String artistId, int offset, ResultException error);

public static native BeatsMusicSongResultSet getUserLibraryAlbumTracksNative(String albumId, int offset, ResultException error);

public static native SearchResultSet getArtistSearchResultsNative(String searchTerm, int offset, int limit, ResultException error);

public static native SearchResultSet getAlbumSearchResultsNative(String searchTerm, int offset, int limit, ResultException error);

public static native SearchResultSet getPlaylistSearchResultsNative(String searchTerm, int offset, int limit, ResultException error);

public static native SearchResultSet getGenreSearchResultsNative(String searchTerm, int offset, int limit, ResultException error);

public static native SearchResultSet getPredictiveSearchResultsNative(String searchFragment, ResultException error);

public static native BeatsMusicSongResultSet getArtistTracksNative(String artistId, int offset, int limit, ResultException error);

public static native AlbumResultSet2 getArtistAlbumsNative(String artistId, int offset, int limit, ResultException error);

public static native Artist2 getArtistNative(String artistId, ResultException error);

public static native BeatsMusicAlbum getAlbumNative(String albumId, ResultException error);

public static native Playlist2 getPlaylistNative(String playlistId, ResultException error);

/**
 * The only call that takes an access token from the caller. The other calls take no token.
 */
public static native RecommendationResultSet getJustForYouRecommendationsNative(String accessToken, int offset, int limit, ResultException error);

public static native boolean isUserSubscribedNative(ResultException error);

/**
 * Declared after the native methods, unlike the other wrappers. It forwards all four arguments
 * unchanged.
 */
public static RecommendationResultSet getJustForYouRecommendations(String accessToken, int offset, int limit, ResultException error){
   return getJustForYouRecommendationsNative(accessToken,offset,limit, error);
}
}
