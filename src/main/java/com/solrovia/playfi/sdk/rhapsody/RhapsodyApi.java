/*
 * Wraps a native music-service library behind package-private Java methods, each forwarding its
 * arguments unchanged to a static method on PlayFiRhapsodySDKJNI and returning what that call
 * returns. Apart from initialize, logout, shutdown and isUserLoggedIn, each method creates a new
 * RhapsodyException, passes it to the native call as an out-parameter, and after the call treats a
 * non-null error enum as failure. On failure it rethrows that same exception object instead of
 * returning. The class has no fields, so instances share no Java state, and any session state
 * lives on the native side.
 */
package com.solrovia.playfi.sdk.rhapsody;

/**
 * Implements a list of JNI calls to Rhapsody MusicApi.
 */
class RhapsodyApi {

/**
 * The only static entry point besides sneakyThrow. It takes no error object, so a failure can only
 * show up in the returned int, which is passed back without being checked or interpreted here.
 */
static int initialize(String consumerKey, String consumerSecret, String deviceId) {
    return PlayFiRhapsodySDKJNI.init(consumerKey, consumerSecret, deviceId);
}

/**
 * Returns nothing, so the filled-in error object is the only way a failed login reaches the
 * caller. Both tokens go to the native call unchanged, and a null token is not checked here.
 */
void login(String accessToken, String refreshToken) {
    // A new error object per call keeps an earlier failure from being mistaken for a later one.
    // The check below reads the enum only after the native call has had the chance to set it.
    RhapsodyException error = new RhapsodyException();
    PlayFiRhapsodySDKJNI.login(accessToken, refreshToken, error);
    // A null enum is the success signal. Any non-null value, whatever it is, leads to the throw,
    // and the native return value is then discarded.
    if(error.getErrorEnum() != null) {
        // sneakyThrow never returns normally. The leading throw keyword only tells the compiler
        // this branch ends here, so the method needs no return statement after it.
        throw sneakyThrow(error);
    }
}

/**
 * Neither logout nor shutdown passes an error object, so any native failure in them is not
 * reported to Java callers.
 */
void logout() {
    PlayFiRhapsodySDKJNI.logout();
}

/**
 * Forwards to the native cleanup call. Whether instances still work afterwards depends entirely on
 * native behaviour.
 */
void shutdown() {
    PlayFiRhapsodySDKJNI.cleanup();
}

 /**
  * Reads the logged-in state straight from the native side on each call. Nothing is cached here,
  * so the answer reflects the latest login or logout.
  */
 boolean isUserLoggedIn() {
     return PlayFiRhapsodySDKJNI.isUserLoggedIn();
}

RhapsodyUserDetials getUserDetails() {
    RhapsodyException error = new RhapsodyException();
    // The native result is kept aside and returned only if no error was set. On failure this value
    // is dropped.
    RhapsodyUserDetials swigRetVal = PlayFiRhapsodySDKJNI.getUserDetails(error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Paging arguments come first and reach the native call unchanged. Zero or negative values are not
 * rejected here, so their meaning depends on the native side.
 */
RhapsodyPlaylistResultSet getPlaylists(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyPlaylistResultSet swigRetVal = PlayFiRhapsodySDKJNI.getUserLibraryPlaylists(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Uses the same shape as getPlaylists. Only the native call and the result type differ.
 */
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

/**
 * Favourites and library tracks share the RhapsodyTrackResultSet type but come from different
 * native calls, getFavoriteTracks and getUserLibraryTracks, so they are easy to confuse.
 */
RhapsodyTrackResultSet getFavoriteTracks(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getFavoriteTracks(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyTrackResultSet getLibraryTracks(int startPage, int resultsPerPage) {
     RhapsodyException error = new RhapsodyException();
     RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getUserLibraryTracks(startPage, resultsPerPage, error);
     if (error.getErrorEnum() != null) {
         throw sneakyThrow(error);
     }
     return swigRetVal;
}

/**
 * Returns the stations stored in the user's library. getGenreStations below is the genre-scoped
 * counterpart.
 */
RhapsodyStationResultSet getStations(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyStationResultSet swigRetVal = PlayFiRhapsodySDKJNI.getUserLibraryStations(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Paging comes first and artistId last here, matching the native call. The genre and artist
 * methods further down put the id first, so the argument order differs between the two groups.
 */
RhapsodyAlbumResultSet getAlbumsFiltered(int startPage, int resultsPerPage, String artistId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getAlbumByArtistFromLib(startPage, resultsPerPage, artistId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Uses the same paging-first order as getAlbumsFiltered, with albumId last. getAlbumTracks below
 * takes the id first and calls a different native method.
 */
RhapsodyTrackResultSet getTracksFiltered(int startPage, int resultsPerPage, String albumId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getTracksByAlbumInLib(startPage, resultsPerPage, albumId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * The chart methods take only paging arguments, with no id or query.
 */
RhapsodyArtistResultSet getTopArtists(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyArtistResultSet swigRetVal = PlayFiRhapsodySDKJNI.getTopArtists(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyAlbumResultSet getTopAlbums(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getTopAlbums(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyTrackResultSet getTopTracks(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getTopTracks(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * The Java name says new releases, while the native call is getAlbumsNewReleases.
 */
RhapsodyAlbumResultSet getNewReleaseAlbums(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getAlbumsNewReleases(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Returns the paged genre list. Its ids are the kind of value the genreId-first methods below
 * take.
 */
RhapsodyGenreResultSet getGenres(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyGenreResultSet swigRetVal = PlayFiRhapsodySDKJNI.getGenres(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Id-first order. genreId is passed unchanged before the paging values, and an empty or null id is
 * not checked here.
 */
RhapsodyAlbumResultSet getGenreTopAlbums(String genreId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getGenreTopAlbums(genreId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyAlbumResultSet getGenreNewReleaseAlbums(String genreId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getGenreAlbumsNewReleases(genreId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyArtistResultSet getGenreTopArtists(String genreId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyArtistResultSet swigRetVal = PlayFiRhapsodySDKJNI.getGenreTopArtists(genreId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyTrackResultSet getGenreTopTracks(String genreId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getGenreTopTracks(genreId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyStationResultSet getGenreStations(String genreId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyStationResultSet swigRetVal = PlayFiRhapsodySDKJNI.getGenreStations(genreId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * The native method is named getGenrePostses, and that name is used as it stands.
 */
RhapsodyPostsResultSet getGenrePosts(String genreId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyPostsResultSet swigRetVal = PlayFiRhapsodySDKJNI.getGenrePostses(genreId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * artistId comes before the paging values, which is the reverse of getAlbumsFiltered, even though
 * both return album result sets for an artist.
 */
RhapsodyAlbumResultSet getArtistDiscography(String artistId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getArtistDiscography(artistId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyTrackResultSet getArtistTopTracks(String artistId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getArtistTopTracks(artistId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Calls the native getArtistPostses, following the same naming as the genre posts call.
 */
RhapsodyPostsResultSet getArtistPosts(String artistId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyPostsResultSet swigRetVal = PlayFiRhapsodySDKJNI.getArtistPostses(artistId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Takes albumId first and calls getAlbumTracks, which is a different native call from the
 * library-scoped getTracksByAlbumInLib used by getTracksFiltered.
 */
RhapsodyTrackResultSet getAlbumTracks(String albumId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getAlbumTracks(albumId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * playlistId is passed through unchanged. Its value is not checked against results from
 * getPlaylists.
 */
RhapsodyTrackResultSet getPlaylistTracks(String playlistId, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getPlaylistTracks(playlistId, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * The query string reaches the native search unchanged, with no trimming and no check for empty or
 * null. Each of the three search methods calls its own native call.
 */
RhapsodyArtistResultSet searchArtists(String query, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyArtistResultSet swigRetVal = PlayFiRhapsodySDKJNI.getArtistSearchResults(query, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyAlbumResultSet searchAlbums(String query, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyAlbumResultSet swigRetVal = PlayFiRhapsodySDKJNI.getAlbumSearchResults(query, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

RhapsodyTrackResultSet searchTracks(String query, int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyTrackResultSet swigRetVal = PlayFiRhapsodySDKJNI.getTrackSearchResults(query, startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * The boolean comes straight from native. Because errors throw instead of returning, a false
 * result only reaches the caller when the native side set no error.
 */
boolean addTrackToFavorites(String trackId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.addTrackFavorites(trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean addTrackToLibrary(String trackId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.addTrackUserLibrary(trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * The add and remove library methods all take a single id and return the native boolean under the
 * same error rule as addTrackToFavorites.
 */
boolean addAlbumToLibrary(String albumId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.addAlbumUserLibrary(albumId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean addStationToLibrary(String stationId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.addStationUserLibrary(stationId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Reverses addTrackToFavorites through a separate native call. Nothing on the Java side tracks
 * whether the track was a favourite.
 */
boolean removeTrackFromFavorites(String trackId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.removeTrackFavorites(trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean removeTrackFromLibrary(String trackId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.removeTrackUserLibrary(trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean removeAlbumFromLibrary(String albumId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.removeAlbumUserLibrary(albumId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean removeStationFromLibrary(String stationId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.removeStationUserLibrary(stationId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Returns what the native createPlaylist call builds from playlistName. A null result is passed on
 * without a check.
 */
RhapsodyPlaylist createPlaylist(String playlistName) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyPlaylist swigRetVal = PlayFiRhapsodySDKJNI.createPlaylist(playlistName, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Takes the playlist id, not the name passed to createPlaylist. The id comes from the created
 * RhapsodyPlaylist or from the playlist results.
 */
boolean deletePlaylist(String playlistId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.deletePlaylist(playlistId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Returns the native playback object for one track. Nothing here checks that a session exists
 * first.
 */
RhapsodyPlayback getPlayback(String trackId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyPlayback swigRetVal = PlayFiRhapsodySDKJNI.getPlayback(trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * The Java name says playback, but the native call is getStationTracks. The result type is
 * RhapsodyStationPlayback.
 */
RhapsodyStationPlayback getStationPlayback(String stationId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyStationPlayback swigRetVal = PlayFiRhapsodySDKJNI.getStationTracks(stationId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * applicationId is forwarded unchanged. The returned session is the same type that
 * validatePlaybackSession returns.
 */
RhapsodySession createPlaybackSession(String applicationId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodySession swigRetVal = PlayFiRhapsodySDKJNI.createPlaybackSession(applicationId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Not paged, unlike the other artist queries. It returns a single RhapsodySimilarArtist object
 * rather than a result set.
 */
RhapsodySimilarArtist getSimilarArtists(String artistId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodySimilarArtist swigRetVal = PlayFiRhapsodySDKJNI.getSimilarArtists(artistId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Fetches one post by id through getPostsDetails. getPosts below returns a paged list instead.
 */
RhapsodyPosts getPost(String postId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyPosts swigRetVal = PlayFiRhapsodySDKJNI.getPostsDetails(postId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Calls the native getPostses with paging only and no genre or artist filter.
 */
RhapsodyPostsResultSet getPosts(int startPage, int resultsPerPage) {
    RhapsodyException error = new RhapsodyException();
    RhapsodyPostsResultSet swigRetVal = PlayFiRhapsodySDKJNI.getPostses(startPage, resultsPerPage, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Id first, then the new name. Swapping the two Strings would still compile, so the order has to
 * be kept by hand.
 */
boolean renamePlaylist(String playlistId, String playlistName) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.renamePlaylist(playlistId, playlistName, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * position and both ids go unchanged, in this order, to the native call.
 */
boolean removeTrackFromPlaylist(int position, String trackId, String playlistId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.removeTrackPlaylist(position, trackId, playlistId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * The trackIds array goes to native as is. A null or empty array and duplicate ids are not checked
 * here.
 */
boolean reorderPlaylistTracks(String playlistId, String[] trackIds) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.reorderTrackUserPlaylist(playlistId, trackIds, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * playlistId comes first here, while removeTrackFromPlaylist takes position and trackId before
 * playlistId. Both argument lists are plain Strings, so a swap would not be caught by the
 * compiler.
 */
boolean addTrackToPlaylist(String playlistId, String trackId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.addTrackPlaylist(playlistId, trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * likeStationTrack and dislikeStationTrack take the same two ids in the same order and differ only
 * in the native call they make.
 */
boolean likeStationTrack(String stationId, String trackId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.likeStationTrack(stationId, trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

boolean dislikeStationTrack(String stationId, String trackId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.dislikeStationTrack(stationId, trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Uses the same argument order as addTrackToPlaylist, with playlistId first and the album id
 * second.
 */
boolean addAlbumToPlaylist(String playlistId, String albumId) {
    RhapsodyException error = new RhapsodyException();
    boolean swigRetVal = PlayFiRhapsodySDKJNI.addAlbumPlaylist(playlistId, albumId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * userId, sessionId and trackId are forwarded unchanged to native session validation, which produces
 * the returned session object.
 */
RhapsodySession validatePlaybackSession(String userId, String sessionId, String trackId) {
    RhapsodyException error = new RhapsodyException();
    RhapsodySession swigRetVal = PlayFiRhapsodySDKJNI.validatePlaybackSession(userId, sessionId, trackId, error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * report must be non-null. All its getters run before the native call, so a null item fails
 * with NullPointerException and nothing is logged. The play-start call sends no duration.
 */
boolean logPlayStart(RhapsodyReport report) {
    RhapsodyException error = new RhapsodyException();
    // The report fields must stay in the native parameter order: track, user, format, bitrate,
    // date, source. Java evaluates them left to right before the call.
    boolean swigRetVal = PlayFiRhapsodySDKJNI.logPlayStart(report.getTrackId(), report.getUserId(), report.getFormat(), report.getBitrate(), report.getDate(), report.getSourceId(), error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

/**
 * Same fields as the start call, plus the duration last. All getters again run before the native
 * call.
 */
boolean logPlayStop(RhapsodyReport report) {
    RhapsodyException error = new RhapsodyException();
    // The duration sits between the source id and the error object, so it must be the seventh
    // argument to match the native signature.
    boolean swigRetVal = PlayFiRhapsodySDKJNI.logPlayStop(report.getTrackId(), report.getUserId(), report.getFormat(), report.getBitrate(), report.getDate(), report.getSourceId(), report.getDuration(), error);
    if (error.getErrorEnum() != null) {
        throw sneakyThrow(error);
    }
    return swigRetVal;
}

// Throws the given exception unchanged without requiring a throws clause.
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so it never fails and the original throwable propagates
    // unchanged. At the call sites T is inferred as RuntimeException, so the compiler demands no
    // throws clause, and the declared RuntimeException return is never actually produced.
    throw (T) thrown;
}

}
