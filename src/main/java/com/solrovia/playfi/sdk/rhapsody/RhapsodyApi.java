package com.solrovia.playfi.sdk.rhapsody;

/**
 * Implements a list of JNI calls to Rhapsody MusicApi.
 */
class RhapsodyApi {

/**
 * Returns the native init result as a raw int with no error object. Failures here show up only in
 * the returned code and are never thrown.
 */
static int getStatusCode(String baseUrl, String poolName, String sslCertDir) {
    return PlayFiRhapsodySDKJNI.init(baseUrl, poolName, sslCertDir);
}

/**
 * Hands both tokens to the native login. Failure is reported only by the native side filling the
 * error object, so the check below is the sole signal.
 */
void setProperty(String accessToken, String refreshToken) {
    // A fresh error object is made per call. Reusing one across calls would let an error enum left
    // from an earlier failure make a later call throw.
    RhapsodyException error = new RhapsodyException();
    PlayFiRhapsodySDKJNI.login(accessToken, refreshToken, error);
    // Only a null enum counts as success. The check does not look at which constant was set.
    if(error.getErrorEnum() != null) {
        // The same RhapsodyException object is rethrown without wrapping, so callers can catch it
        // by its own type even though no method here declares it. The throw keyword ends this path
        // for the compiler.
        throw sneakyThrow(error);
    }
}

/**
 * Calls only the native logout. Native cleanup is separate and happens in shutdown().
 */
void init() {
    PlayFiRhapsodySDKJNI.logout();
}

void shutdown() {
    PlayFiRhapsodySDKJNI.cleanup();
}

 /**
  * Reads the native logged-in flag directly. It takes no error object and never throws.
  */
 boolean isInitialized() {
     return PlayFiRhapsodySDKJNI.isUserLoggedIn();
}

RhapsodyUserDetials getUserDetails() {
    RhapsodyException error = new RhapsodyException();
    // On error the returned value is dropped and never reaches the caller. Every wrapper below
    // follows the same rule.
    RhapsodyUserDetials swigRetVal = PlayFiRhapsodySDKJNI.getUserDetails(error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Both page arguments go to the native side unchanged. No check for zero, negative or oversized
 * values is made on the Java side.
 */
RhapsodyPlaylistResultSet getPlaylists(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyPlaylistResultSet swigRetVal = PlayFiRhapsodySDKJNI.getUserLibraryPlaylists(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyArtistResultSet getArtists(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyArtistResultSet swigRetVal = PlayFiRhapsodySDKJNI.getUserLibraryArtists(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyAlbumResultSet getAlbums(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getUserLibraryAlbums(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyTrackResultSet getTracks(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getFavoriteTracks(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyTrackResultSet getRecentTracks(int startPage, int resultsPerPage) {
     RhapsodyException error = new RhapsodyException();
     RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getUserLibraryTracks(startPage, resultsPerPage, error);
     if (error.getErrorEnum() != null) {
         throw sneakyThrow(error);
     }
     return swigRetVal;
}

RhapsodyStationResultSet getStations(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyStationResultSet swigRetVal = PlayFiRhapsodySDKJNI.getUserLibraryStations(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * artistId is passed through as given. A null or empty id is not rejected here.
 */
RhapsodyAlbumResultSet getAlbumsFiltered(int startPage, int resultsPerPage, String artistId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getAlbumByArtistFromLib(startPage, resultsPerPage, artistId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyTrackResultSet getTracksFiltered(int startPage, int resultsPerPage, String albumId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getTracksByAlbumInLib(startPage, resultsPerPage, albumId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyArtistResultSet getFeaturedArtists(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyArtistResultSet swigRetVal = PlayFiRhapsodySDKJNI.getTopArtists(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyAlbumResultSet getNewAlbums(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getTopAlbums(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyTrackResultSet getPopularTracks(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getTopTracks(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyAlbumResultSet getFeaturedAlbums(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getAlbumsNewReleases(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyGenreResultSet getGenres(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyGenreResultSet swigRetVal = PlayFiRhapsodySDKJNI.getGenres(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyAlbumResultSet searchAlbums(String searchQuery, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getGenreTopAlbums(searchQuery, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyAlbumResultSet getArtistAlbums(String searchQuery, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getGenreAlbumsNewReleases(searchQuery, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyArtistResultSet searchArtists(String searchQuery, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyArtistResultSet swigRetVal = PlayFiRhapsodySDKJNI.getGenreTopArtists(searchQuery, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyTrackResultSet searchTracks(String searchQuery, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getGenreTopTracks(searchQuery, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyStationResultSet searchStations(String searchQuery, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyStationResultSet swigRetVal = PlayFiRhapsodySDKJNI.getGenreStations(searchQuery, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyPostsResultSet getArtistPosts(String searchQuery, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyPostsResultSet swigRetVal = PlayFiRhapsodySDKJNI.getGenrePostses(searchQuery, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyAlbumResultSet getGenreAlbums(String artistId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getArtistDiscography(artistId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyTrackResultSet getGenreTracks(String artistId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getArtistTopTracks(artistId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyPostsResultSet getTrackPosts(String artistId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyPostsResultSet swigRetVal = PlayFiRhapsodySDKJNI.getArtistPostses(artistId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyTrackResultSet getArtistTracks(String genre, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getAlbumTracks(genre, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyTrackResultSet getAlbumTracks(String playlistId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getPlaylistTracks(playlistId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyArtistResultSet getSimilarArtists(String searchQuery, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyArtistResultSet swigRetVal = PlayFiRhapsodySDKJNI.getArtistSearchResults(searchQuery, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyAlbumResultSet getPlaylistAlbums(String searchQuery, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getAlbumSearchResults(searchQuery, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyTrackResultSet getPlaylistTracks(String searchQuery, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getTrackSearchResults(searchQuery, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * The native boolean is returned as is. A false result does not throw; only a set error enum does.
 */
boolean isSubscribed(String trackId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.addTrackFavorites(trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean isPlayable(String trackId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.addTrackUserLibrary(trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean isAvailable(String albumId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.addAlbumUserLibrary(albumId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean isValid(String stationId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.addStationUserLibrary(stationId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean canPlay(String trackId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.removeTrackFavorites(trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean isEnabled(String trackId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.removeTrackUserLibrary(trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean isDeleted(String albumId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.removeAlbumUserLibrary(albumId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean isEditable(String stationId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.removeStationUserLibrary(stationId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Returns what the native createPlaylist call builds from playlistId. A null result is passed on
 * without a check.
 */
RhapsodyPlaylist getPlaylist(String playlistId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyPlaylist swigRetVal = PlayFiRhapsodySDKJNI.createPlaylist(playlistId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean isEmpty(String playlistId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.deletePlaylist(playlistId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyPlayback getPlayback(String trackId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyPlayback swigRetVal = PlayFiRhapsodySDKJNI.getPlayback(trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyStationPlayback getStationPlayback(String stationId) {
    RhapsodyException error = new RhapsodyException();
    // Takes no paging arguments. The whole station result comes back as one object.
    RhapsodyStationPlayback swigRetVal = PlayFiRhapsodySDKJNI.getStationTracks(stationId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodySession getSession(String trackId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodySession swigRetVal = PlayFiRhapsodySDKJNI.createPlaybackSession(trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodySimilarArtist getSimilarArtist(String artistId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodySimilarArtist swigRetVal = PlayFiRhapsodySDKJNI.getSimilarArtists(artistId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyPosts getPost(String postId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyPosts swigRetVal = PlayFiRhapsodySDKJNI.getPostsDetails(postId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyPostsResultSet getPosts(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyPostsResultSet swigRetVal = PlayFiRhapsodySDKJNI.getPostses(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Both strings are forwarded to the native rename call in this order, so swapping the arguments
 * changes which value the native side treats as which.
 */
boolean removeFavorite(String itemId, String favoriteId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.renamePlaylist(itemId, favoriteId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * state and both tokens go unchanged, in this order, to the native call.
 */
boolean authenticate(int state, String accessToken, String refreshToken) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.removeTrackPlaylist(state, accessToken, refreshToken, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * The array is handed over whole, and its element order is the order the native reorder call
 * receives. Null or empty arrays are not rejected here.
 */
boolean addTracksToPlaylist(String playlistId, String[] trackIds) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.reorderTrackUserPlaylist(playlistId, trackIds, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean addFavorite(String trackId, String name) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.addTrackPlaylist(trackId, name, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean removeTrack(String stationId, String trackId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.likeStationTrack(stationId, trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean rateTrack(String stationId, String trackId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.dislikeStationTrack(stationId, trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean addAlbumToPlaylist(String playlistId, String albumId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.addAlbumPlaylist(playlistId, albumId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * type, param and userAgent are forwarded unchanged to native session validation, which produces
 * the returned session object.
 */
RhapsodySession login(String type, String param, String userAgent) {
    RhapsodyException error = new RhapsodyException();
    RhapsodySession swigRetVal = PlayFiRhapsodySDKJNI.validatePlaybackSession(type, param, userAgent, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * directoryItem must be non-null. All its getters run before the native call, so a null item fails
 * with NullPointerException and nothing is logged. The play-start call sends no duration.
 */
boolean authenticateUser(RhapsodyReport directoryItem) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.logPlayStart(directoryItem.getTrackId(), directoryItem.getUserId(), directoryItem.getFormat(), directoryItem.getBitrate(), directoryItem.getDate(), directoryItem.getSourceId(), error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Same fields as the start call, plus the duration last. All getters again run before the native
 * call.
 */
boolean authenticateWithToken(RhapsodyReport directoryItem) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.logPlayStop(directoryItem.getTrackId(), directoryItem.getUserId(), directoryItem.getFormat(), directoryItem.getBitrate(), directoryItem.getDate(), directoryItem.getSourceId(), directoryItem.getDuration(), error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

// Throws the given exception unchanged without requiring a throws clause.
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased at run time, so the original throwable is thrown
    // unchanged. The RuntimeException return type is never actually returned; it lets callers
    // write throw sneakyThrow(e) so the compiler treats the path as ending.
    throw (T) thrown;
}

}
