package com.solrovia.playfi.sdk.qobuz;

/**
 * Java side of the Qobuz service calls: keeps the application credentials and the signed-in
 * user's token and id, puts each call's arguments in the order of {@link PlayFiQobuzSDKJNI}
 * (paged reads take the offset before the limit) and throws the QobuzException that native code
 * filled in.
 */
class QobuzApi {

    /**
     * Number of tracks read with a whole playlist.
     */
    private static final int PLAYLIST_TRACK_LIMIT = 500;

    private String applicationId;
    private String applicationSecret;
    private String userAuthToken = "";
    private String userId = "0";

    void setAppCredentials(String applicationId, String applicationSecret) throws QobuzException {
        this.applicationId = applicationId;
        this.applicationSecret = applicationSecret;
        QobuzException e = new QobuzException();
        PlayFiQobuzSDKJNI.initialize(applicationId, applicationSecret, e);
        check(e);
    }

    /**
     * Signs in with the username, or with the email when no username is given.
     */
    UserLogin login(String deviceId, String username, String email, String password) throws QobuzException {
        QobuzException e = new QobuzException();
        String user = username == null || username.isEmpty() ? email : username;
        UserLogin userLogin = check(PlayFiQobuzSDKJNI.login(user, password, applicationId, applicationSecret, e), e);
        if (userLogin != null && userLogin.getUserDetails() != null) {
            userAuthToken = userLogin.getUserAuthenticationToken();
            userId = String.valueOf(userLogin.getUserDetails().getUserId());
        }
        return userLogin;
    }

    void logout() throws QobuzException {
        QobuzException e = new QobuzException();
        PlayFiQobuzSDKJNI.logout(e);
        userAuthToken = "";
        userId = "0";
        check(e);
    }

    boolean isLoggedIn() throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.isLoggedIn(e), e);
    }

    AlbumDetails getAlbumDetails(String albumId, int limit, int offset) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.getAlbumDetails(albumId, offset, limit, e), e);
    }

    AlbumDataSet getFeaturedAlbums(String genreId, int type, int limit, int offset) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.getFeaturedAlbumCollectionDataSet(String.valueOf(type), offset, limit, toInt(genreId), e), e);
    }

    SearchDataSet searchCatalog(String query, int type, int limit, int offset) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.searchCatalog(query, offset, limit, type, e), e);
    }

    SearchDataSet searchAlbums(String query, int limit, int offset) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.searchAlbum(query, offset, limit, e), e);
    }

    SearchDataSet searchArtists(String query, int limit, int offset) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.searchArtist(query, offset, limit, e), e);
    }

    SearchDataSet searchTracks(String query, int limit, int offset) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.searchTrack(query, offset, limit, e), e);
    }

    SearchDataSet searchPlaylists(String query, int limit, int offset) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.searchPlaylist(query, offset, limit, e), e);
    }

    AutoCompleteDataSet autoComplete(String query, int limit, int offset) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.autoComplete(query, offset, limit, e), e);
    }

    ArtistDetails getArtistDetails(String artistId, int limit, int offset, String extra) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.getArtistDetails(artistId, offset, limit, extra, e), e);
    }

    /**
     * Each id goes with its own type at the same position of the two comma-separated lists, e.g.
     * types "track,album" with ids "12,34".
     */
    boolean addFavorite(String trackIds, String albumIds, String artistIds) throws QobuzException {
        QobuzException e = new QobuzException();
        String[] typesAndIds = favoriteLists(trackIds, albumIds, artistIds);
        return check(PlayFiQobuzSDKJNI.createFavorites(userAuthToken, typesAndIds[0], typesAndIds[1], e), e);
    }

    boolean removeFavorite(String trackIds, String albumIds, String artistIds) throws QobuzException {
        QobuzException e = new QobuzException();
        String[] typesAndIds = favoriteLists(trackIds, albumIds, artistIds);
        return check(PlayFiQobuzSDKJNI.deleteFavorites(userAuthToken, typesAndIds[0], typesAndIds[1], e), e);
    }

    boolean isFavorite(String itemId, int idType) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.isFavorite(itemId, idType, e), e);
    }

    /**
     * The service answers every favourite type at once; the caller picks the one it asked for.
     */
    UserFavorites getUserFavorites(int type, int limit, int offset) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.getUserFavorites(toInt(userId), offset, limit, e), e);
    }

    Playlist getPlaylist(String playlistId, int extra, int limit, int offset) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.getPlaylistDetails(playlistId, offset, limit, extra, e), e);
    }

    Playlist getPlaylistDetails(String playlistId, String extra) throws QobuzException {
        return getPlaylist(playlistId, toInt(extra), PLAYLIST_TRACK_LIMIT, 0);
    }

    Playlist getPlaylistTracks(String playlistId, String userId) throws QobuzException {
        return getPlaylist(playlistId, QobuzConstants.PlaylistExtra.EXTRA_TRACKS.getValue(), PLAYLIST_TRACK_LIMIT, 0);
    }

    PlaylistDataSet getFeaturedPlaylists(int type, String genre, int limit, int offset) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.getFeaturedPlaylistDataSet(offset, String.valueOf(type), limit, toInt(genre), e), e);
    }

    UserPlaylists getUserPlaylists(String type, String extra, int order, int limit, int offset) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.getUserPlaylistDataSet(userId, String.valueOf(order), offset, limit, toInt(extra), e), e);
    }

    /**
     * args carries the comma-separated ids of the tracks the new playlist starts with.
     */
    Playlist createPlaylist(String name, String args, boolean isPublic, boolean isCollaborative, String collaborativeRights, String userId) throws QobuzException {
        return createPlaylist(name, "", args, isPublic, isCollaborative, collaborativeRights);
    }

    Playlist createPlaylist(String name, String description, String args, boolean isPublic, boolean isCollaborative, String collaborativeRights) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.createPlaylist(userAuthToken, name, isPublic, isCollaborative, description, args, e), e);
    }

    boolean updatePlaylist(String playlistId, String name, String description) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.updatePlaylist(userAuthToken, name, description, false, false, playlistId, e), e) != null;
    }

    boolean deletePlaylist(String playlistId) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.deletePlaylist(playlistId, e), e);
    }

    boolean removePlaylist(String playlistId) throws QobuzException {
        return deletePlaylist(playlistId);
    }

    boolean addTrackToPlaylist(String playlistId, String trackIds) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.addTracksToPlaylist(playlistId, trackIds, e), e) != null;
    }

    boolean subscribePlaylist(String playlistId) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.subscribePlaylist(playlistId, e), e);
    }

    boolean unfollowPlaylist(String playlistId) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.unsubscribePlaylist(playlistId, e), e);
    }

    boolean isSubscribedToPlaylist(String playlistId) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.isSubscribedToPlaylist(playlistId, e), e);
    }

    UserPurchases getUserPurchases(String limit, String offset, boolean includeProvided, int type, int trackLimit, int trackOffset) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.getUserPurchases(userId, userAuthToken, false, toInt(offset), toInt(limit), type, e), e);
    }

    FileUrl getFileUrl(String trackId, int quality, int intent) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.getFileUrl(trackId, quality, intent, e), e);
    }

    /**
     * The report's date is its event id and the duration its seconds; the credential id goes as
     * the media id.
     */
    boolean reportStreamingStart(String userId, String date, String duration, boolean online, int intent, boolean isSample, String deviceId,
                                 String trackId, boolean isPurchase, boolean local, String credentialId, String formatId) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.reportStreamingStart(trackId, userAuthToken, date, isSample, toInt(duration), !online, formatId, deviceId,
                isPurchase, local, String.valueOf(intent), credentialId, e), e);
    }

    boolean reportStreamingEnd(String userId, String date, String duration, boolean online, int intent, boolean isSample, String deviceId,
                               String trackId, boolean isPurchase, boolean local, String credentialId, String formatId) throws QobuzException {
        QobuzException e = new QobuzException();
        return check(PlayFiQobuzSDKJNI.reportStreamingEnd(trackId, userAuthToken, date, isSample, toInt(duration), !online, formatId, deviceId,
                isPurchase, local, String.valueOf(intent), credentialId, e), e);
    }

    private static String[] favoriteLists(String trackIds, String albumIds, String artistIds) {
        StringBuilder types = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        String[][] lists = {{"track", trackIds}, {"album", albumIds}, {"artist", artistIds}};
        for (String[] list : lists) {
            if (list[1] == null || list[1].isEmpty()) {
                continue;
            }
            for (String id : list[1].split(",")) {
                types.append(types.length() > 0 ? "," : "").append(list[0]);
                ids.append(ids.length() > 0 ? "," : "").append(id.trim());
            }
        }
        return new String[]{types.toString(), ids.toString()};
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void check(QobuzException e) throws QobuzException {
        QobuzErrorCode code = e.getErrorEnum();
        if (code != null && code != QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS && code != QobuzErrorCode.PLAYFI_QOBUZ_REQ_ERROR_OK
                && code != QobuzErrorCode.PLAYFI_QOBUZ_REQ_CREATED) {
            throw e;
        }
    }

    private static <T> T check(T result, QobuzException e) throws QobuzException {
        check(e);
        return result;
    }
}
