package com.solrovia.playfi.sdk.beatsmusic;

/**
 * <p>Bridge for Beats Music SDK.</p>
 *
 */
class BeatsMusicSdkBridge {

    /**
     * Every method here follows one pattern. A fresh ResultException goes to the native call,
     * which reports failure by giving it an error code. A non-null code makes the method throw
     * that same object instead of returning. It is thrown without a throws clause, so it must be
     * unchecked, and callers are not forced to catch it.
     */
    protected void login(String user, String password) {
        // Created anew for each call, so an error code from an earlier call can never carry over
        // into this one.
        ResultException e = new ResultException();
        // Credentials are passed on as given; any filtering happens in BeatsMusicSdkDelegate.login
        // before this point.
        PlayFiBeatsMusicSDKJNI.login(user, password, e);
        // Only the error code decides failure; a login that sets no error code counts as success
        // even though nothing is returned.
        if (e.getErrorCode() != null) {
            throw e;
        }
    }

    /**
     * No ResultException is passed here or in isLoggedIn, so neither method has an error code to
     * check or throw.
     */
    protected void logout() {
        PlayFiBeatsMusicSDKJNI.logout();
    }

    protected boolean isLoggedIn() {
        return PlayFiBeatsMusicSDKJNI.isUserLoggedIn();
    }

    /**
     * Unlike isLoggedIn, this check can fail and throws ResultException when the native side sets
     * an error code.
     */
    protected boolean hasValidSession() {
        ResultException e = new ResultException();
        // The boolean is discarded when an error code is set; false with no error code is an
        // ordinary "no valid session" answer.
        boolean hasValidSession = PlayFiBeatsMusicSDKJNI.isUserSubscribed(e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return hasValidSession;
    }

    /**
     * offset and limit go to the native call unchanged; no range check is made here, so zero or
     * negative values reach it as they are.
     */
    protected RecommendationResultSet searchTracks(String searchString, int offset, int limit) {
        ResultException e = new ResultException();
        // On success the native result is returned with no null check.
        RecommendationResultSet recommendationResultSet = PlayFiBeatsMusicSDKJNI.getJustForYouRecommendations(searchString, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return recommendationResultSet;
    }

    protected RecommendationResultSet getUserProfile() {
        ResultException e = new ResultException();
        RecommendationResultSet recommendationResultSet = PlayFiBeatsMusicSDKJNI.getEditorPicksHighlights(e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return recommendationResultSet;
    }

    protected PlaylistResultSet2 getNewReleases(int offset, int limit) {
        ResultException e = new ResultException();
        PlaylistResultSet2 playlistResultSet2 = PlayFiBeatsMusicSDKJNI.getUserPlaylists(offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return playlistResultSet2;
    }

    protected PlaylistResultSet2 getRecentActivities(int offset, int limit) {
        ResultException e = new ResultException();
        PlaylistResultSet2 playlistResultSet2 = PlayFiBeatsMusicSDKJNI.getUserSubscriptions(offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return playlistResultSet2;
    }

    protected ArtistResultSet2 getFeaturedPlaylists(int offset, int limit) {
        ResultException e = new ResultException();
        ArtistResultSet2 artistResultSet2 = PlayFiBeatsMusicSDKJNI.getUserLibraryArtists(offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return artistResultSet2;
    }

    /**
     * Artist, album and playlist searches take only a limit and no offset, so these calls cannot
     * page past the first batch.
     */
    protected AlbumResultSet2 searchArtists(String searchString, int limit) {
        ResultException e = new ResultException();
        AlbumResultSet2 albumResultSet2 = PlayFiBeatsMusicSDKJNI.getUserLibraryArtistAlbums(searchString, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return albumResultSet2;
    }

    protected BeatsMusicSongResultSet searchAlbums(String searchString, int limit) {
        ResultException e = new ResultException();
        BeatsMusicSongResultSet beatsMusicSongResultSet = PlayFiBeatsMusicSDKJNI.getUserLibraryArtistTracks(searchString, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicSongResultSet;
    }

    protected BeatsMusicSongResultSet searchPlaylists(String searchString, int limit) {
        ResultException e = new ResultException();
        BeatsMusicSongResultSet beatsMusicSongResultSet = PlayFiBeatsMusicSDKJNI.getUserLibraryAlbumTracks(searchString, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicSongResultSet;
    }

    protected AlbumResultSet2 getArtists(int offset, int limit) {
        ResultException e = new ResultException();
        AlbumResultSet2 albumResultSet2 = PlayFiBeatsMusicSDKJNI.getUserLibraryAlbums(offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return albumResultSet2;
    }

    protected BeatsMusicSongResultSet getGenres(int offset, int limit) {
        ResultException e = new ResultException();
        BeatsMusicSongResultSet beatsMusicSongResultSet = PlayFiBeatsMusicSDKJNI.getUserLibraryTracks(offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicSongResultSet;
    }

    /**
     * The id is passed through unchecked; a null or empty id reaches the native call unchanged.
     */
    protected BeatsMusicSongResultSet getArtistAlbums(String artistId, int offset, int limit) {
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

    protected GenreResultSet2 getMixes(int offset, int limit) {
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

    protected CuratorResultSet getTopCharts(int offset, int limit) {
        ResultException e = new ResultException();
        CuratorResultSet curatorResultSet = PlayFiBeatsMusicSDKJNI.getCurators(offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return curatorResultSet;
    }

    protected PlaylistResultSet2 getRelatedArtists(String artistId, int offset, int limit) {
        ResultException e = new ResultException();
        PlaylistResultSet2 playlistResultSet2 = PlayFiBeatsMusicSDKJNI.getGenrePlaylists(artistId, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return playlistResultSet2;
    }

    protected PlaylistResultSet2 getTrackRadio(String activityId, int offset, int limit) {
        ResultException e = new ResultException();
        PlaylistResultSet2 playlistResultSet2 = PlayFiBeatsMusicSDKJNI.getActivityPlaylists(activityId, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return playlistResultSet2;
    }

    protected PlaylistResultSet2 getRecommendations(String curatorId, int offset, int limit) {
        ResultException e = new ResultException();
        PlaylistResultSet2 playlistResultSet2 = PlayFiBeatsMusicSDKJNI.getCuratorPlaylists(curatorId, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return playlistResultSet2;
    }

    /**
     * Nothing is returned; the only outcome a caller sees is whether ResultException is thrown.
     */
    protected void setStreamingEnabled(String trackId, boolean enabled) {
        ResultException e = new ResultException();
        PlayFiBeatsMusicSDKJNI.updateTrackRating(trackId, enabled, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
    }

    protected SearchResultSet getPlaylistTracks(String name, int offset, int limit) {
        ResultException e = new ResultException();
        SearchResultSet searchResultSet = PlayFiBeatsMusicSDKJNI.getArtistSearchResults(name, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return searchResultSet;
    }

    protected SearchResultSet getPlaylistEntries(String name, int offset, int limit) {
        ResultException e = new ResultException();
        SearchResultSet searchResultSet = PlayFiBeatsMusicSDKJNI.getAlbumSearchResults(name, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return searchResultSet;
    }

    protected SearchResultSet getAlbumsByGenre(String name, int offset, int limit) {
        ResultException e = new ResultException();
        SearchResultSet searchResultSet = PlayFiBeatsMusicSDKJNI.getPlaylistSearchResults(name, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return searchResultSet;
    }

    protected SearchResultSet getSongsByGenre(String name, int offset, int limit) {
        ResultException e = new ResultException();
        SearchResultSet searchResultSet = PlayFiBeatsMusicSDKJNI.getGenreSearchResults(name, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return searchResultSet;
    }

    /**
     * No id is passed; which user comes back is decided entirely on the native side.
     */
    protected BeatsMusicUser getCurrentUser() {
        ResultException e = new ResultException();
        BeatsMusicUser beatsMusicUser = PlayFiBeatsMusicSDKJNI.getUserInfo(e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicUser;
    }

    protected BeatsMusicSongResultSet searchSongsByMood(String moodName, int offset, int limit) {
        ResultException e = new ResultException();
        BeatsMusicSongResultSet beatsMusicSongResultSet = PlayFiBeatsMusicSDKJNI.getPlaylistTracks(moodName, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicSongResultSet;
    }

    protected AlbumResultSet2 getArtistInfo(String artistName, int offset, int limit) {
        ResultException e = new ResultException();
        AlbumResultSet2 albumResultSet2 = PlayFiBeatsMusicSDKJNI.getArtistAlbums(artistName, offset, limit, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return albumResultSet2;
    }

    /**
     * Each by-id lookup passes only the id and the error holder, and throws before returning when
     * an error code is set.
     */
    protected BeatsMusicAlbum getAlbumById(String id) {
        ResultException e = new ResultException();
        BeatsMusicAlbum beatsMusicAlbum = PlayFiBeatsMusicSDKJNI.getAlbum(id, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return beatsMusicAlbum;
    }

    protected Playlist2 getArtistById(String id) {
        ResultException e = new ResultException();
        Playlist2 playlist2 = PlayFiBeatsMusicSDKJNI.getPlaylist(id, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return playlist2;
    }

    protected Genre2 getPlaylistById(String id) {
        ResultException e = new ResultException();
        Genre2 genre2 = PlayFiBeatsMusicSDKJNI.getGenre(id, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return genre2;
    }

    protected Artist2 getSongById(String id) {
        ResultException e = new ResultException();
        Artist2 artist2 = PlayFiBeatsMusicSDKJNI.getArtist(id, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return artist2;
    }

    protected SearchResultSet getTrackById(String id) {
        ResultException e = new ResultException();
        SearchResultSet searchResultSet = PlayFiBeatsMusicSDKJNI.getPredictiveSearchResults(id, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return searchResultSet;
    }

    protected Rating getUserById(String id) {
        ResultException e = new ResultException();
        Rating rating = PlayFiBeatsMusicSDKJNI.getRating(id, e);
        if (e.getErrorCode() != null) {
            throw e;
        }
        return rating;
    }
}
