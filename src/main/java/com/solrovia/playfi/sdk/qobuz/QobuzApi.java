/*
 * Wraps each native Qobuz call so it gets a fresh QobuzException, then throws that same exception
 * when native code left a failure code in it, and otherwise returns the answer. A successful
 * sign-in stores the token and user id that later favourite, playlist, purchase and report calls
 * send, and logout resets them to an empty token and id "0", so those calls need a login first.
 * Arguments are reordered to the native signatures, and numeric strings are parsed with a fallback
 * to 0. Favourite id lists are flattened into two parallel comma-separated lists of types and ids.
 */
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

    /**
     * Kept from setAppCredentials and passed again with every native login.
     */
    private String applicationId;
    private String applicationSecret;
    /**
     * Empty until a login returns user details; sent with favourite changes, playlist creation and
     * update, purchases and streaming reports.
     */
    private String userAuthToken = "";
    /**
     * Held as text, "0" while signed out; parsed to an int for the favourites read and sent as
     * text for the user playlist and purchase reads.
     */
    private String userId = "0";

    /**
     * The fields are set before native initialization, so they keep the new values even when check
     * then throws.
     */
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
        // A null or empty username falls back to the email, which is sent as it is, even if null.
        String user = username == null || username.isEmpty() ? email : username;
        UserLogin userLogin = call(e -> PlayFiQobuzSDKJNI.login(user, password, applicationId, applicationSecret, e));
        // Token and id are replaced only when the answer carries user details; otherwise the
        // earlier values stay and the answer is still returned.
        if (userLogin != null && userLogin.getUserDetails() != null) {
            userAuthToken = userLogin.getUserAuthenticationToken();
            userId = String.valueOf(userLogin.getUserDetails().getUserId());
        }
        return userLogin;
    }

    void logout() throws QobuzException {
        QobuzException e = new QobuzException();
        PlayFiQobuzSDKJNI.logout(e);
        // The stored token and id are cleared before the error check, so a failed native logout
        // still leaves this side signed out.
        userAuthToken = "";
        userId = "0";
        check(e);
    }

    boolean isLoggedIn() throws QobuzException {
        // Asks native code, not the stored token, whether a session exists.
        return call(PlayFiQobuzSDKJNI::isLoggedIn);
    }

    AlbumDetails getAlbumDetails(String albumId, int limit, int offset) throws QobuzException {
        // The caller gives limit then offset while native code takes offset first, e.g. limit 20
        // and offset 40 go as (40, 20).
        return call(e -> PlayFiQobuzSDKJNI.getAlbumDetails(albumId, offset, limit, e));
    }

    AlbumDataSet getFeaturedAlbums(String genreId, int type, int limit, int offset) throws QobuzException {
        // The type number is sent as text and the genre id parsed, so a null or non-numeric genre
        // goes as 0.
        return call(e -> PlayFiQobuzSDKJNI.getFeaturedAlbumCollectionDataSet(String.valueOf(type), offset, limit, toInt(genreId), e));
    }

    SearchDataSet searchCatalog(String query, int type, int limit, int offset) throws QobuzException {
        return call(e -> PlayFiQobuzSDKJNI.searchCatalog(query, offset, limit, type, e));
    }

    SearchDataSet searchAlbums(String query, int limit, int offset) throws QobuzException {
        return call(e -> PlayFiQobuzSDKJNI.searchAlbum(query, offset, limit, e));
    }

    SearchDataSet searchArtists(String query, int limit, int offset) throws QobuzException {
        return call(e -> PlayFiQobuzSDKJNI.searchArtist(query, offset, limit, e));
    }

    SearchDataSet searchTracks(String query, int limit, int offset) throws QobuzException {
        return call(e -> PlayFiQobuzSDKJNI.searchTrack(query, offset, limit, e));
    }

    SearchDataSet searchPlaylists(String query, int limit, int offset) throws QobuzException {
        return call(e -> PlayFiQobuzSDKJNI.searchPlaylist(query, offset, limit, e));
    }

    AutoCompleteDataSet autoComplete(String query, int limit, int offset) throws QobuzException {
        return call(e -> PlayFiQobuzSDKJNI.autoComplete(query, offset, limit, e));
    }

    ArtistDetails getArtistDetails(String artistId, int limit, int offset, String extra) throws QobuzException {
        return call(e -> PlayFiQobuzSDKJNI.getArtistDetails(artistId, offset, limit, extra, e));
    }

    /**
     * Each id goes with its own type at the same position of the two comma-separated lists, e.g.
     * types "track,album" with ids "12,34".
     */
    boolean addFavorite(String trackIds, String albumIds, String artistIds) throws QobuzException {
        String[] typesAndIds = favoriteLists(trackIds, albumIds, artistIds);
        // Both lists come from favoriteLists in one pass, so position n of the types always names
        // the kind of position n of the ids.
        return call(e -> PlayFiQobuzSDKJNI.createFavorites(userAuthToken, typesAndIds[0], typesAndIds[1], e));
    }

    boolean removeFavorite(String trackIds, String albumIds, String artistIds) throws QobuzException {
        String[] typesAndIds = favoriteLists(trackIds, albumIds, artistIds);
        return call(e -> PlayFiQobuzSDKJNI.deleteFavorites(userAuthToken, typesAndIds[0], typesAndIds[1], e));
    }

    boolean isFavorite(String itemId, int idType) throws QobuzException {
        return call(e -> PlayFiQobuzSDKJNI.isFavorite(itemId, idType, e));
    }

    /**
     * The service answers every favourite type at once; the caller picks the one it asked for.
     */
    UserFavorites getUserFavorites(int type, int limit, int offset) throws QobuzException {
        // Uses the stored user id parsed back to an int, 0 before any login.
        return call(e -> PlayFiQobuzSDKJNI.getUserFavorites(toInt(userId), offset, limit, e));
    }

    Playlist getPlaylist(String playlistId, int extra, int limit, int offset) throws QobuzException {
        return call(e -> PlayFiQobuzSDKJNI.getPlaylistDetails(playlistId, offset, limit, extra, e));
    }

    Playlist getPlaylistDetails(String playlistId, String extra) throws QobuzException {
        // Reads from the start of the playlist, at most 500 tracks, with the extra parsed (0 when
        // it is not a number).
        return getPlaylist(playlistId, toInt(extra), PLAYLIST_TRACK_LIMIT, 0);
    }

    Playlist getPlaylistTracks(String playlistId, String userId) throws QobuzException {
        // Same 500-track read from offset 0, always with the tracks extra.
        return getPlaylist(playlistId, QobuzConstants.PlaylistExtra.EXTRA_TRACKS.getValue(), PLAYLIST_TRACK_LIMIT, 0);
    }

    PlaylistDataSet getFeaturedPlaylists(int type, String genre, int limit, int offset) throws QobuzException {
        // Native order here is offset, type as text, limit, then the parsed genre.
        return call(e -> PlayFiQobuzSDKJNI.getFeaturedPlaylistDataSet(offset, String.valueOf(type), limit, toInt(genre), e));
    }

    UserPlaylists getUserPlaylists(String type, String extra, int order, int limit, int offset) throws QobuzException {
        // Sends the stored user id, the order number as text and the extra parsed to an int.
        return call(e -> PlayFiQobuzSDKJNI.getUserPlaylistDataSet(userId, String.valueOf(order), offset, limit, toInt(extra), e));
    }

    /**
     * args carries the comma-separated ids of the tracks the new playlist starts with.
     */
    Playlist createPlaylist(String name, String args, boolean isPublic, boolean isCollaborative, String collaborativeRights, String userId) throws QobuzException {
        // Delegates with an empty description.
        return createPlaylist(name, "", args, isPublic, isCollaborative, collaborativeRights);
    }

    Playlist createPlaylist(String name, String description, String args, boolean isPublic, boolean isCollaborative, String collaborativeRights) throws QobuzException {
        // The description goes before args in the native order.
        return call(e -> PlayFiQobuzSDKJNI.createPlaylist(userAuthToken, name, isPublic, isCollaborative, description, args, e));
    }

    boolean updatePlaylist(String playlistId, String name, String description) throws QobuzException {
        // The native answer becomes true when it is non-null; both visibility flags go as false.
        return call(e -> PlayFiQobuzSDKJNI.updatePlaylist(userAuthToken, name, description, false, false, playlistId, e)) != null;
    }

    boolean deletePlaylist(String playlistId) throws QobuzException {
        return call(e -> PlayFiQobuzSDKJNI.deletePlaylist(playlistId, e));
    }

    boolean removePlaylist(String playlistId) throws QobuzException {
        // Another name for deletePlaylist.
        return deletePlaylist(playlistId);
    }

    boolean addTrackToPlaylist(String playlistId, String trackIds) throws QobuzException {
        // True when native code returns a non-null answer.
        return call(e -> PlayFiQobuzSDKJNI.addTracksToPlaylist(playlistId, trackIds, e)) != null;
    }

    boolean subscribePlaylist(String playlistId) throws QobuzException {
        return call(e -> PlayFiQobuzSDKJNI.subscribePlaylist(playlistId, e));
    }

    boolean unfollowPlaylist(String playlistId) throws QobuzException {
        return call(e -> PlayFiQobuzSDKJNI.unsubscribePlaylist(playlistId, e));
    }

    boolean isSubscribedToPlaylist(String playlistId) throws QobuzException {
        return call(e -> PlayFiQobuzSDKJNI.isSubscribedToPlaylist(playlistId, e));
    }

    UserPurchases getUserPurchases(String limit, String offset, boolean includeProvided, int type, int trackLimit, int trackOffset) throws QobuzException {
        // limit and offset arrive as text and are parsed, 0 when not numeric, then sent offset
        // first with the stored id and token; the provided-items flag goes as false.
        return call(e -> PlayFiQobuzSDKJNI.getUserPurchases(userId, userAuthToken, false, toInt(offset), toInt(limit), type, e));
    }

    FileUrl getFileUrl(String trackId, int quality, int intent) throws QobuzException {
        return call(e -> PlayFiQobuzSDKJNI.getFileUrl(trackId, quality, intent, e));
    }

    /**
     * The report's date is its event id and the duration its seconds; the credential id goes as
     * the media id.
     */
    boolean reportStreamingStart(String userId, String date, String duration, boolean online, int intent, boolean isSample, String deviceId,
                                 String trackId, boolean isPurchase, boolean local, String credentialId, String formatId) throws QobuzException {
        // online is inverted into the native offline flag, the intent goes as text and the
        // duration is parsed, so "abc" seconds become 0.
        return call(e -> PlayFiQobuzSDKJNI.reportStreamingStart(trackId, userAuthToken, date, isSample, toInt(duration), !online, formatId, deviceId,
                isPurchase, local, String.valueOf(intent), credentialId, e));
    }

    boolean reportStreamingEnd(String userId, String date, String duration, boolean online, int intent, boolean isSample, String deviceId,
                               String trackId, boolean isPurchase, boolean local, String credentialId, String formatId) throws QobuzException {
        // Same argument mapping as reportStreamingStart.
        return call(e -> PlayFiQobuzSDKJNI.reportStreamingEnd(trackId, userAuthToken, date, isSample, toInt(duration), !online, formatId, deviceId,
                isPurchase, local, String.valueOf(intent), credentialId, e));
    }

    /**
     * E.g. trackIds "12, 13" and albumIds "34" with no artists give types "track,track,album" and
     * ids "12,13,34".
     */
    private static String[] favoriteLists(String trackIds, String albumIds, String artistIds) {
        StringBuilder types = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        String[][] lists = {{"track", trackIds}, {"album", albumIds}, {"artist", artistIds}};
        for (String[] list : lists) {
            // A null or empty list adds nothing and no stray comma.
            if (list[1] == null || list[1].isEmpty()) {
                continue;
            }
            for (String id : list[1].split(",")) {
                // A comma is added only once the builder holds something, so neither list starts
                // with one.
                types.append(types.length() > 0 ? "," : "").append(list[0]);
                // Spaces around each id are trimmed; an id that is empty after a split is still
                // appended.
                ids.append(ids.length() > 0 ? "," : "").append(id.trim());
            }
        }
        return new String[]{types.toString(), ids.toString()};
    }

    /**
     * A null or non-numeric value gives 0, and so does a number beyond the int range such as
     * "3000000000", since parseInt throws for all of these.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void check(QobuzException e) throws QobuzException {
        QobuzErrorCode code = e.getErrorEnum();
        // A null code counts as success, and only a code other than the three success codes
        // throws; the caller receives the same exception object, with native code's error in it.
        if (code != null && code != QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS && code != QobuzErrorCode.PLAYFI_QOBUZ_REQ_ERROR_OK
                && code != QobuzErrorCode.PLAYFI_QOBUZ_REQ_CREATED) {
            throw e;
        }
    }

    private static <T> T check(T result, QobuzException e) throws QobuzException {
        // The result was computed before this check, so when native code reports an error the
        // answer is discarded and only the exception escapes.
        check(e);
        return result;
    }

    /** A call of the native library that reports its error in the exception it is given. */
    private interface Call<T> {
        /**
         * Implementations hand e to native code, which writes the error into it.
         */
        T fetch(QobuzException e);
    }

    /** The call's answer; its error thrown. */
    private static <T> T call(Call<T> call) throws QobuzException {
        // A new exception for each call, so one call's error code cannot carry into the next.
        QobuzException e = new QobuzException();
        return check(call.fetch(e), e);
    }
}
