/*
 * Wraps each native PlayFiBeatsMusicSDKJNI call in one fixed pattern: create a fresh
 * ResultException, pass it into the native call with the arguments, then throw that same object if
 * it comes back carrying an error code, otherwise return the native result. BeatsMusicSdkDelegate
 * holds one instance and forwards to it, and BeatsMusicFacade forwards to the delegate, so a
 * native failure reaches the facade's caller as this exception. The class keeps no state of its
 * own, and no method calls another, so any order of calls is left to callers such as the facade's
 * isLoggedIn, which asks isLoggedIn before hasValidSession.
 */
package com.solrovia.playfi.sdk.beatsmusic;

/**
 * <p>Bridge for Beats Music SDK.</p>
 *
 */
class BeatsMusicSdkBridge {

    /**
     * Reached only with non-empty credentials, because the delegate skips the call otherwise; a
     * rejected login shows up only as the thrown exception, since nothing is returned.
     */
    protected void login(String user, String password) {
        // A new exception per call keeps one call's error code from carrying over into the next;
        // each object is either thrown or dropped, never reused.
        ResultException e = new ResultException();
        PlayFiBeatsMusicSDKJNI.login(user, password, e);
        // A null error code is the only success signal; ResultException must be an unchecked type,
        // since it is thrown with no throws clause, so callers are not forced to catch it.
        if (e.getErrorCode() != null) {
            throw e;
        }
    }

    /**
     * Logout has no error channel: the native call takes no exception object, so no failure can be
     * reported here.
     */
    protected void logout() {
        PlayFiBeatsMusicSDKJNI.logout();
    }

    /**
     * Like logout, this reads login state without an error object and so never throws a
     * ResultException.
     */
    protected boolean isLoggedIn() {
        return PlayFiBeatsMusicSDKJNI.isUserLoggedIn();
    }

    /**
     * Session validity here is the native subscription check, not a second login check; the facade
     * calls this only after isLoggedIn returns true, because of && short-circuiting, so a
     * logged-out user never reaches this native call.
     */
    protected boolean hasValidSession() {
        ResultException e = new ResultException();
        boolean hasValidSession = PlayFiBeatsMusicSDKJNI.isUserSubscribed(e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        // Returned only when no error was set; on error the boolean the native call produced is
        // discarded.
        return hasValidSession;
    }

    /**
     * Offset and limit pass through unchecked, so range rules such as a negative or zero limit are
     * left to the native layer.
     */
    protected RecommendationResultSet getJustForYouRecommendations(String searchString, int offset, int limit) {
        ResultException e = new ResultException();
        RecommendationResultSet recommendationResultSet = PlayFiBeatsMusicSDKJNI.getJustForYouRecommendations(searchString, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return recommendationResultSet;
    }

    protected RecommendationResultSet getEditorPicksHighlights() {
        ResultException e = new ResultException();
        RecommendationResultSet recommendationResultSet = PlayFiBeatsMusicSDKJNI.getEditorPicksHighlights(e);
        if (e.getErrorCode() != null) {
            // Throwing here skips the return, so a caller never receives a result set together
            // with an error.
            throw e;
        }
        return recommendationResultSet;
    }

    protected PlaylistResultSet2 getUserPlaylists(int offset, int limit) {
        ResultException e = new ResultException();
        PlaylistResultSet2 playlistResultSet2 = PlayFiBeatsMusicSDKJNI.getUserPlaylists(offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return playlistResultSet2;
    }

    /**
     * Subscriptions come back as the same PlaylistResultSet2 type as the user's own playlists, so
     * callers must track which call produced a given set.
     */
    protected PlaylistResultSet2 getUserSubscriptions(int offset, int limit) {
        ResultException e = new ResultException();
        PlaylistResultSet2 playlistResultSet2 = PlayFiBeatsMusicSDKJNI.getUserSubscriptions(offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return playlistResultSet2;
    }

    protected ArtistResultSet2 getUserLibraryArtists(int offset, int limit) {
        ResultException e = new ResultException();
        ArtistResultSet2 artistResultSet2 = PlayFiBeatsMusicSDKJNI.getUserLibraryArtists(offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return artistResultSet2;
    }

    /**
     * The lookups in the library by artist or album take only an offset and no limit.
     */
    protected AlbumResultSet2 getUserLibraryArtistAlbums(String artistId, int offset) {
        ResultException e = new ResultException();
        // The artist ID is not validated here; a null or unknown ID goes straight to the native
        // call.
        AlbumResultSet2 albumResultSet2 = PlayFiBeatsMusicSDKJNI.getUserLibraryArtistAlbums(artistId, offset, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return albumResultSet2;
    }

    protected BeatsMusicSongResultSet getUserLibraryArtistTracks(String artistId, int offset) {
        ResultException e = new ResultException();
        BeatsMusicSongResultSet beatsMusicSongResultSet = PlayFiBeatsMusicSDKJNI.getUserLibraryArtistTracks(artistId, offset, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicSongResultSet;
    }

    protected BeatsMusicSongResultSet getUserLibraryAlbumTracks(String albumId, int offset) {
        ResultException e = new ResultException();
        BeatsMusicSongResultSet beatsMusicSongResultSet = PlayFiBeatsMusicSDKJNI.getUserLibraryAlbumTracks(albumId, offset, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicSongResultSet;
    }

    protected AlbumResultSet2 getUserLibraryAlbums(int offset, int limit) {
        ResultException e = new ResultException();
        AlbumResultSet2 albumResultSet2 = PlayFiBeatsMusicSDKJNI.getUserLibraryAlbums(offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return albumResultSet2;
    }

    protected BeatsMusicSongResultSet getUserLibraryTracks(int offset, int limit) {
        ResultException e = new ResultException();
        BeatsMusicSongResultSet beatsMusicSongResultSet = PlayFiBeatsMusicSDKJNI.getUserLibraryTracks(offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicSongResultSet;
    }

    protected BeatsMusicSongResultSet getArtistTracks(String artistId, int offset, int limit) {
        ResultException e = new ResultException();
        BeatsMusicSongResultSet beatsMusicSongResultSet = PlayFiBeatsMusicSDKJNI.getArtistTracks(artistId, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicSongResultSet;
    }

    protected BeatsMusicSongResultSet getAlbumTracks(String albumId, int offset, int limit) {
        ResultException e = new ResultException();
        BeatsMusicSongResultSet beatsMusicSongResultSet = PlayFiBeatsMusicSDKJNI.getAlbumTracks(albumId, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicSongResultSet;
    }

    /**
     * Genres, activities and curators are browse lists; the playlists under each are fetched by ID
     * through the three playlist methods after getCurators.
     */
    protected GenreResultSet2 getGenres(int offset, int limit) {
        ResultException e = new ResultException();
        GenreResultSet2 genreResultSet2 = PlayFiBeatsMusicSDKJNI.getGenres(offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return genreResultSet2;
    }

    protected BeatsMusicActivityResultSet getActivities(int offset, int limit) {
        ResultException e = new ResultException();
        BeatsMusicActivityResultSet beatsMusicActivityResultSet = PlayFiBeatsMusicSDKJNI.getActivities(offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicActivityResultSet;
    }

    protected CuratorResultSet getCurators(int offset, int limit) {
        ResultException e = new ResultException();
        CuratorResultSet curatorResultSet = PlayFiBeatsMusicSDKJNI.getCurators(offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return curatorResultSet;
    }

    protected PlaylistResultSet2 getGenrePlaylists(String genreId, int offset, int limit) {
        ResultException e = new ResultException();
        PlaylistResultSet2 playlistResultSet2 = PlayFiBeatsMusicSDKJNI.getGenrePlaylists(genreId, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return playlistResultSet2;
    }

    protected PlaylistResultSet2 getActivityPlaylists(String activityId, int offset, int limit) {
        ResultException e = new ResultException();
        PlaylistResultSet2 playlistResultSet2 = PlayFiBeatsMusicSDKJNI.getActivityPlaylists(activityId, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return playlistResultSet2;
    }

    protected PlaylistResultSet2 getCuratorPlaylists(String curatorId, int offset, int limit) {
        ResultException e = new ResultException();
        PlaylistResultSet2 playlistResultSet2 = PlayFiBeatsMusicSDKJNI.getCuratorPlaylists(curatorId, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return playlistResultSet2;
    }

    /**
     * A write rather than a query: nothing is returned, so the thrown exception is the only sign
     * to a caller that the native call failed.
     */
    protected void updateTrackRating(String trackId, boolean isLike) {
        ResultException e = new ResultException();
        PlayFiBeatsMusicSDKJNI.updateTrackRating(trackId, isLike, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
    }

    /**
     * The four search methods differ only in the native call they make; the delegate's name
     * parameter arrives here as searchTerm.
     */
    protected SearchResultSet getArtistSearchResults(String searchTerm, int offset, int limit) {
        ResultException e = new ResultException();
        SearchResultSet searchResultSet = PlayFiBeatsMusicSDKJNI.getArtistSearchResults(searchTerm, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return searchResultSet;
    }

    protected SearchResultSet getAlbumSearchResults(String searchTerm, int offset, int limit) {
        ResultException e = new ResultException();
        SearchResultSet searchResultSet = PlayFiBeatsMusicSDKJNI.getAlbumSearchResults(searchTerm, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return searchResultSet;
    }

    protected SearchResultSet getPlaylistSearchResults(String searchTerm, int offset, int limit) {
        ResultException e = new ResultException();
        SearchResultSet searchResultSet = PlayFiBeatsMusicSDKJNI.getPlaylistSearchResults(searchTerm, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return searchResultSet;
    }

    protected SearchResultSet getGenreSearchResults(String searchTerm, int offset, int limit) {
        ResultException e = new ResultException();
        SearchResultSet searchResultSet = PlayFiBeatsMusicSDKJNI.getGenreSearchResults(searchTerm, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return searchResultSet;
    }

    /**
     * Named getUserInfo here but exposed as getCurrentUser by the delegate and the facade.
     */
    protected BeatsMusicUser getUserInfo() {
        ResultException e = new ResultException();
        BeatsMusicUser beatsMusicUser = PlayFiBeatsMusicSDKJNI.getUserInfo(e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicUser;
    }

    protected BeatsMusicSongResultSet getPlaylistTracks(String playlistId, int offset, int limit) {
        ResultException e = new ResultException();
        BeatsMusicSongResultSet beatsMusicSongResultSet = PlayFiBeatsMusicSDKJNI.getPlaylistTracks(playlistId, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicSongResultSet;
    }

    protected AlbumResultSet2 getArtistAlbums(String artistId, int offset, int limit) {
        ResultException e = new ResultException();
        AlbumResultSet2 albumResultSet2 = PlayFiBeatsMusicSDKJNI.getArtistAlbums(artistId, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return albumResultSet2;
    }

    /**
     * The single-item lookups drop the ById suffix used above them: the delegate's getAlbumById
     * maps to getAlbum, and likewise for playlist, genre and artist.
     */
    protected BeatsMusicAlbum getAlbum(String id) {
        ResultException e = new ResultException();
        BeatsMusicAlbum beatsMusicAlbum = PlayFiBeatsMusicSDKJNI.getAlbum(id, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicAlbum;
    }

    protected Playlist2 getPlaylist(String id) {
        ResultException e = new ResultException();
        Playlist2 playlist2 = PlayFiBeatsMusicSDKJNI.getPlaylist(id, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return playlist2;
    }

    protected Genre2 getGenre(String id) {
        ResultException e = new ResultException();
        Genre2 genre2 = PlayFiBeatsMusicSDKJNI.getGenre(id, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return genre2;
    }

    protected Artist2 getArtist(String id) {
        ResultException e = new ResultException();
        Artist2 artist2 = PlayFiBeatsMusicSDKJNI.getArtist(id, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return artist2;
    }

    /**
     * Takes no offset or limit, unlike the other searches, so predictive results cannot be paged
     * through this method.
     */
    protected SearchResultSet getPredictiveSearchResults(String searchFragment) {
        ResultException e = new ResultException();
        SearchResultSet searchResultSet = PlayFiBeatsMusicSDKJNI.getPredictiveSearchResults(searchFragment, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return searchResultSet;
    }

    /**
     * Paired with updateTrackRating by track ID, but it is a separate native call with its own
     * error object.
     */
    protected Rating getRating(String trackId) {
        ResultException e = new ResultException();
        Rating rating = PlayFiBeatsMusicSDKJNI.getRating(trackId, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return rating;
    }
}
