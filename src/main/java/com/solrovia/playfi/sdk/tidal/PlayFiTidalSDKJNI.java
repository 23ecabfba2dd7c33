package com.solrovia.playfi.sdk.tidal;

/**
 * Thin static wrapper over the native library. Each method converts its arguments and forwards
 * them to a matching native method, along with the caller's TidalException. No argument is checked
 * here.
 */
class PlayFiTidalSDKJNI {
    static {
        // Runs once, when the class is first initialized. If the library cannot be loaded, that
        // first use fails with UnsatisfiedLinkError, and the native methods below cannot be
        // called.
        System.loadLibrary("playfitidal");
    }

    /**
     * The path goes straight to the native side. Nothing on the Java side records whether init ran
     * before the other calls.
     */
    static void init(String path) {
        initNative(path);
    }

    /**
     * Attempt to log in
     * @param username
     * @param password
     * @param exception
     */
    static LoginData login(String username, String password, TidalException exception) {
       // Username and password are forwarded unchanged, and the LoginData built by the native side
       // is returned as is.
       return loginNative(username, password, exception);
    }

    static void logout(TidalException exception) {
        logoutNative(exception);
    }

    /**
     * Attempt to retrieve artists from the current user's favorites.
     * @param limit
     * @param offset Offset for pagination
     * @param exception
     */
    static ArtistResultSet getFavoriteArtists(SortOrder direction, ArtistSortOrder orderType, PlaylistVisibility filterVisibility, int limit, int offset,
                                              TidalException exception) {
        // Enums travel as ordinal(), so reordering or inserting constants in SortOrder,
        // ArtistSortOrder or PlaylistVisibility changes the int the native side receives. A null
        // enum throws NullPointerException here, before the native call. Offset goes before limit
        // even though the Java signature lists limit first: offset 40 and limit 20 arrive as "40",
        // "20".
        return getFavoriteArtistsNative(direction.ordinal(), orderType.ordinal(), filterVisibility.ordinal(), String.valueOf(offset), String.valueOf(limit),
                exception);
    }

    /**
     * Attempt to retrieve albums from the current user's favorites.
     * @param direction the order direction.
     * @param sdkLogger the ordering.
     * @param playlistVisibility the visibility filter.
     * @param limit
     * @param offset Offset for pagination
     * @param exception
     */
    static AlbumResultSet getFavoriteAlbums(SortOrder direction, SdkLogger sdkLogger, PlaylistVisibility playlistVisibility, int limit, int offset,
                                            TidalException exception) {
        // The second ordinal comes from the SdkLogger argument and fills the slot the native
        // declaration names sdkLogger.
        return getFavoriteAlbumsNative(direction.ordinal(), sdkLogger.ordinal(), playlistVisibility.ordinal(), String.valueOf(offset),
                String.valueOf(limit), exception);
    }

    /**
     * Attempt to retrieve tracks from the current user's favorites.
     * @param direction the order direction.
     * @param previousItem the ordering.
     * @param playlistVisibility the visibility filter.
     * @param limit
     * @param offset Offset for pagination
     * @param exception
     */
    static TrackResultSet getFavoriteTracks(SortOrder direction, PreviousItem previousItem, PlaylistVisibility playlistVisibility, int limit, int offset,
                                            TidalException exception) {
        // Same argument order as the favorite-artists call: direction, ordering, visibility, then
        // the offset and limit strings.
        return getFavoriteTrackssNative(direction.ordinal(), previousItem.ordinal(), playlistVisibility.ordinal(), String.valueOf(offset), String.valueOf(limit),
                exception);
    }

    /**
     * Attempt to retrieve playlists from the current user's favorites.
     * @param direction the order direction.
     * @param showEpisodeItem the ordering.
     * @param playlistVisibility the visibility filter.
     * @param limit
     * @param offset Offset for pagination
     * @param exception
     */
    static PlaylistResultSet getFavoritePlaylists(SortOrder direction, ShowEpisodeItem showEpisodeItem, PlaylistVisibility playlistVisibility, int limit, int offset,
                                                  TidalException exception) {
        return getFavoritePlaylistNative(direction.ordinal(), showEpisodeItem.ordinal(), playlistVisibility.ordinal(), String.valueOf(offset), String.valueOf(limit),
                exception);
    }

    /**
     * Attempt to get the user's playlists
     * @param direction the order direction
     * @param showEpisodeItem the ordering
     * @param exception
     */
    static PlaylistResultSet getUserPlaylists(SortOrder direction, ShowEpisodeItem showEpisodeItem, int limit, int offset, TidalException exception) {
        // The argument order differs from the favorites calls. Offset and limit come first, then
        // the ShowEpisodeItem ordinal, then the direction ordinal. Both are ints, so swapping them
        // still compiles.
        return getUserPlaylistsNative(String.valueOf(offset), String.valueOf(limit), showEpisodeItem.ordinal(), direction.ordinal(), exception);
    }

    static SearchAutoCompleteResultSet searchAutoComplete(String query, int limit, int offset, TidalException exception) {
        // The type list and the final flag are fixed strings, and callers cannot change them.
        return searchAutoCompleteNative(String.valueOf(offset), String.valueOf(limit), query, "TRACK,ALBUM,ARTIST,PLAYLIST",
                "true", exception);
    }

    /**
     * Search artists by query
     * @param query text to query
     * @param limit
     * @param offset Offset for pagination
     * @param exception
     */
    static ArtistResultSet searchArtists(String query, int limit, int offset, TidalException exception) {
       // All search calls pass offset, limit and query in that order. Numbers are sent as decimal
       // strings with no range check, so a negative offset arrives as "-1".
       return searchArtistsNative(String.valueOf(offset), String.valueOf(limit), query, exception);
    }

    /**
     * Search album by query.
     * @param query text to query
     * @param limit
     * @param offset Offset for pagination
     * @param exception
     */
    static AlbumResultSet searchAlbums(String query, int limit, int offset, TidalException exception) {
       return searchAlbumsNative(String.valueOf(offset), String.valueOf(limit), query, exception);
    }

    /**
     * Search tracks with the provided query.
     * @param query text to query
     * @param limit
     * @param offset Offset for pagination
     * @param exception
     */
    static TrackResultSet searchTracks(String query, int limit, int offset, TidalException exception) {
       return searchTracksNative(String.valueOf(offset), String.valueOf(limit), query, exception);
    }

    /**
     * Searches playlists on the provided query.
     * @param query text to query
     * @param limit
     * @param offset Offset for pagination
     * @param exception
     */
    static PlaylistResultSet searchPlaylists(String query, int limit, int offset, TidalException exception) {
       return searchPlaylistsNative(String.valueOf(offset), String.valueOf(limit), query, exception);
    }

    static GenreResultSet getTypeList(SearchItem searchItem, int limit, int offset, TidalException exception) {
        // The SearchItem ordinal falls under the same rule about enum order.
        return getTypeListNative(String.valueOf(offset), String.valueOf(limit), searchItem.ordinal(), exception);
    }

    static AlbumResultSet getAlbumForType(String query, SearchItem searchItem, int limit, int offset, TidalException exception) {
        // Here the searchItem ordinal comes before the query. In getTrackByType and
        // getPlaylistForType it comes after it.
        return getAlbumForTypeNative(String.valueOf(offset), String.valueOf(limit), searchItem.ordinal(), query, exception);
    }

    static TrackResultSet getTrackByType(String query, SearchItem searchItem, int limit, int offset, TidalException exception) {
        return getTrackByTypeNative(String.valueOf(offset), String.valueOf(limit), query, searchItem.ordinal(), exception);
    }

    static PlaylistResultSet getPlaylistForType(String query, SearchItem searchItem, int limit, int offset, TidalException exception) {
        return getPlaylistForTypeNative(String.valueOf(offset), String.valueOf(limit), query, searchItem.ordinal(), exception);
    }

    /**
     * This web service returns the detailed playlist content information
     * @param playlistId The playlist ID to search for
     * @param exception thrown on error
     */
    static Playlist getPlaylistDetails(String playlistId, TidalException exception) {
        return getPlaylistDetailsNative(playlistId, exception);
    }

    static TrackResultSet getPlaylistTracks(String playlistId, SortOrder direction, PreviousItem previousItem, int limit, int offset, TidalException exception) {
        // The playlist id leads, then offset and limit. The PreviousItem ordinal comes before the
        // direction ordinal, the reverse of the favorites calls.
        return getPlaylistTrackNative(playlistId, String.valueOf(offset), String.valueOf(limit), previousItem.ordinal(),direction.ordinal(), exception);
    }

    /**
     * This web service returns detailed track information for a specified track
     * @param trackId The track ID to search for
     * @param exception thrown on error
     */
    static Track getTrackDetails(int trackId, TidalException exception) {
        // Track ids are ints on the Java side and are sent as decimal strings.
        return getTrackDetailsNative(String.valueOf(trackId), exception);
    }

    /**
     * This Web Service returns the streaming URL to be used for playback.
     * @param trackId
     * @param quality
     * @param exception
     */
    static Playback getPlaybackTrackUrl(int trackId, PlaybackQuality quality, TidalException exception) {
        // PlaybackQuality is sent as its ordinal, so its constant order must match what the native
        // side expects.
        return getPlaybackTrackUrlNative(String.valueOf(trackId), quality.ordinal(), exception);
    }

    static TrackResultSet getTrackRadio(int trackId, int limit, int offset, TidalException exception) {
        // The track id goes last, after offset and limit.
        return getTrackRadioNative(String.valueOf(offset), String.valueOf(limit), String.valueOf(trackId), exception);
    }

    static ContributorResultSet getTrackContributors(int trackId, int limit, int offset, TidalException exception) {
        return getTrackContributorNative(String.valueOf(offset), String.valueOf(limit), String.valueOf(trackId), exception);
    }

    /**
     * Returns the albums for the given artist filtered by the filter argument.
     *
     * @param artistId unique identifier of artist
     * @param filter album filter
     * @param limit for pagination
     * @param offset for pagination
     * @return AlbumResultSet with search results
     */
    static AlbumResultSet getAlbumByArtist(long artistId, AlbumFilter filter, int limit, int offset, TidalException exception) {
        // The filter ordinal leads, then the artist id, then offset and limit.
        return getAlbumByArtistNative(filter.ordinal(), String.valueOf(artistId), String.valueOf(offset), String.valueOf(limit), exception);
    }

    /**
     * This gets the popular tracks from artist
     *
     * @param artistId unique id of artist
     * @param limit amount of items to be fetched
     * @param offset offset to start fetching items
     * @return TrackResultSet collection of popular tracks
     */
    static TrackResultSet getTopTracksForArtist(long artistId, int limit, int offset, TidalException exception) {
        return getTopTracksForArtistNative(String.valueOf(offset), String.valueOf(limit), String.valueOf(artistId), exception);
    }

    /**
     * This gets the tracks from album
     *
     * @param albumId unique id of album
     * @param limit amount of items to be fetched
     * @param offset offset to start fetching items
     * @return TrackResultSet collection of album tracks
     */
    static TrackResultSet getAlbumTracks(long albumId, int limit, int offset, TidalException exception) {
        return getAlbumTrackNative(String.valueOf(offset), String.valueOf(limit), String.valueOf(albumId), exception);
    }

    /**
     * This method adds a track to the users favorites
     * @param trackId ID of track to add
     * @param exception thrown on error
     */
    static boolean addTrackToFavorites(int trackId, TidalException exception) {
        // Add and remove calls return the native boolean unchanged.
        return addTrackToFavoriteNative(String.valueOf(trackId), exception);
    }

    /**
     * This method removes a song from the users favorites
     * @param trackId ID of track to remove
     * @param exception thrown on error
     */
    static boolean removeTrackFromFavorites(int trackId, TidalException exception) {
        return removeTrackFromFavoritesNative(String.valueOf(trackId), exception);
    }

    /**
     * This method adds an album to the users favorites
     *
     * @param albumId ID of album to add
     * @param exception thrown on error
     */
    static boolean addAlbumToFavorites(long albumId, TidalException exception) {
        return addAlbumToFavoriteNative(String.valueOf(albumId), exception);
    }

    /**
     * This method removes an album from the users favorites
     * @param albumId ID of album to remove
     * @param exception thrown on error
     */
    static boolean removeAlbumFromFavorites(long albumId, TidalException exception) {
        return removeAlbumFromFavoritesNative(String.valueOf(albumId), exception);
    }

    /**
     * This method adds artists to the users favorites
     * @param artistId ID of artist to add
     */
    static boolean addArtistToFavorites(long artistId, TidalException exception) {
        return addArtistToFavoriteNative(String.valueOf(artistId), exception);
    }

    /**
     * This method removes artists from the users favorites
     * @param artistId ID of artist to remove
     */
    static boolean removeArtistFromFavorites(long artistId, TidalException exception) {
        return removeArtistFromFavoritesNative(String.valueOf(artistId), exception);
    }

    /**
     * This method adds a playlist to the users favorites
     * @param playlistId ID of playlist to add
     * @param exception thrown on error
     */
    static boolean addPlaylistToFavorites(String playlistId, TidalException exception) {
        return addPlaylistToFavoriteNative(playlistId, exception);
    }

    /**
     * This method removes a playlist from the users favorites
     * @param playlistId ID of playlist to remove
     * @param exception thrown on error
     */
    static boolean removePlaylistFromFavorites(String playlistId, TidalException exception) {
        return removePlaylistFromFavoritesNative(playlistId, exception);
    }

    /**
     * Creates a user playlist
     *
     * @param title
     * @param description
     * @param exception
     */
    static Playlist createPlaylist(String title, String description, TidalException exception) {
        return createPlaylistNative(title, description, exception);
    }

    /**
     * Deletes a user playlist
     *
     * @param playlistId
     * @param ifMatch
     * @param exception
     */
    static boolean deletePlaylist(String playlistId, String ifMatch, TidalException exception) {
        return deletePlaylistNative(playlistId, ifMatch, exception);
    }

    /**
     * This method adds tracks to playlist by track id.
     * @param playlistId
     * @param toIndex
     * @param onDupes
     * @param trackIds
     * @param exception
     */
    static String addTracksInPlaylist(String playlistId, int toIndex, int onDupes, String trackIds, TidalException exception) {
        // toIndex and onDupes are sent as decimal strings. trackIds is passed as given, with no
        // splitting or formatting here.
        return addTracksInPlaylistNative(playlistId, String.valueOf(toIndex), String.valueOf(onDupes), trackIds, exception);
    }

    /**
     * This method removes tracks from playlist by track index.
     * @param playlistId
     * @param ifMatch
     * @param trackIndecies
     * @param exception
     */
    static String deleteTracksFromPlaylist(String playlistId, String ifMatch, String trackIndecies, TidalException exception) {
        return deleteTracksFromPlaylistNative(playlistId, ifMatch, trackIndecies, exception);
    }

    /**
     * Updates a user playlist title
     *
     * @param playlistId
     * @param title
     * @param exception
     * @param ifMatch
     */
    static boolean updatePlaylist(String playlistId, String title, String ifMatch, TidalException exception) {
        return updatePlaylistNative(playlistId, title, ifMatch, exception);
    }

    /**
     * This method adds all tracks in an album to a playlist.
     * @param albumId
     * @param playlistId
     * @param ifMatch
     * @param exception
     */
    static String addAlbumTracksToPlaylist(long albumId, String playlistId, String ifMatch, TidalException exception) {
        // The album id is converted to a string and placed before the playlist id.
        return addAlbumTracksToPlaylistNative(String.valueOf(albumId), playlistId, ifMatch, exception);
    }

    /**
     * This method adds all tracks in a playlist to another playlist.
     * @param playlistId
     * @param sourcePlaylistId
     * @param ifMatch
     * @param exception
     */
    static String addPlaylistTracksToPlaylist(String playlistId, String sourcePlaylistId, String ifMatch, TidalException exception) {
        // The target playlist id comes first, the source second.
        return addPlaylistTracksToPlaylistNative(playlistId, sourcePlaylistId, ifMatch, exception);
    }
    /**
     * This method moves tracks in playlist from one index to another.
     * @param playlistId
     * @param ifMatch
     * @param fromIndex
     * @param toIndex
     * @param exception
     */
    static String moveTracksInPlaylist(String playlistId, String ifMatch, String fromIndex, String toIndex, TidalException exception) {
        // The indices arrive as strings and are forwarded unchanged.
        return moveTracksInPlaylistNative(playlistId, ifMatch,  fromIndex, toIndex, exception);
    }

    /**
     * Checks if a playlist is present in the users list of favorite playlists.
     * @param playlistId
     * @param exception
     */
    static boolean isFavoritePlaylist(String playlistId, TidalException exception) {
        return isFavoritePlaylistNative(playlistId, exception);
    }

    /**
     * Checks if a album is present in the users list of favorite albums.
     * @param albumId
     * @param exception
     */
    static boolean isFavoriteAlbum(long albumId, TidalException exception) {
        // The isFavorite checks pass the numeric id as is, while the add and remove calls convert
        // it to a string.
        return isFavoriteAlbumNative(albumId, exception);
    }

    /**
     * Checks if a artist is present in the users list of favorite artists.
     * @param artistId
     * @param exception
     */
    static boolean isFavoriteArtist(long artistId, TidalException exception) {
        return isFavoriteArtistNative(artistId, exception);
    }

    /**
     * Checks if a track is present in the users list of favorite tracks.
     * @param trackId
     * @param exception
     */
    static boolean isFavoriteTrack(int trackId, TidalException exception) {
        return isFavoriteTrackNative(trackId, exception);
    }

    /**
     * Checks if the user is currently logged in.
     */
    static boolean isUserLoggedIn() {
        // The only native call here with no TidalException argument.
        return isUserLoggedInNative();
    }
    
    /**
     * This method returns subscription information for user
     * @param exception thrown on error
     */
    static Subscriptions getSubscriptions(TidalException exception) {
        return getSubscriptionsNative(exception);
    }

    /**
     * This API is used to send instructions on how to reset a user's password.
     * @param emailAddress email address associated with user
     * @param exception thrown on error
     */
    static RecoverPassword getRecoverPassword(String emailAddress, TidalException exception) {
        return getRecoverPasswordNative(emailAddress, exception);
    }
    /**
     * Each declaration binds to a native symbol built from the package, class and method name, so
     * renaming any of them breaks the binding with UnsatisfiedLinkError at call time. Changing
     * parameter types or order makes the native side read the wrong arguments.
     */
    private static native void initNative(String path);
    private static native LoginData loginNative(String username, String password, TidalException exception);
    private static native void logoutNative(TidalException exception);
    private static native boolean isUserLoggedInNative();
    private static native ArtistResultSet getFavoriteArtistsNative(int direction, int orderType, int filter, String offset, String limit, TidalException exception);
    private static native AlbumResultSet getFavoriteAlbumsNative(int direction, int sdkLogger, int filter, String offset, String limit, TidalException exception);
    private static native TrackResultSet getFavoriteTrackssNative(int direction, int previousItem, int filter, String offset, String limit, TidalException exception);
    private static native PlaylistResultSet getFavoritePlaylistNative(int direction, int showEpisodeItem, int filter, String offset, String limit, TidalException exception);
    private static native PlaylistResultSet getUserPlaylistsNative(String offset, String limit, int orderType, int orderParam, TidalException exception);
    private static native SearchAutoCompleteResultSet searchAutoCompleteNative(String offset, String limit, String query, String types, String desktops, TidalException exception);
    private static native ArtistResultSet searchArtistsNative(String offset, String limit, String query, TidalException exception);
    private static native AlbumResultSet searchAlbumsNative(String offset, String limit, String query, TidalException exception);
    private static native TrackResultSet searchTracksNative(String offset, String limit, String query, TidalException exception);
    private static native PlaylistResultSet searchPlaylistsNative(String offset, String limit, String query, TidalException exception);
    private static native GenreResultSet getTypeListNative(String offset, String limit, int searchItem, TidalException exception);
    private static native AlbumResultSet getAlbumForTypeNative(String offset, String limit, int searchItem, String query, TidalException exception);
    private static native TrackResultSet getTrackByTypeNative(String offset, String limit, String query, int searchItem, TidalException exception);
    private static native PlaylistResultSet getPlaylistForTypeNative(String offset, String limit, String query, int searchItem, TidalException exception);
    private static native Playlist getPlaylistDetailsNative(String playlistId, TidalException exception);
    private static native TrackResultSet getPlaylistTrackNative(String playlistId, String offset, String limit, int previousItem, int direction, TidalException exception);
    private static native Track getTrackDetailsNative(String trackId, TidalException exception);
    private static native Playback getPlaybackTrackUrlNative(String trackId, int playbackQuality, TidalException exception);
    private static native TrackResultSet getTrackRadioNative(String offset, String limit, String id, TidalException exception);
    private static native ContributorResultSet getTrackContributorNative(String offset, String limit, String id, TidalException exception);
    private static native AlbumResultSet getAlbumByArtistNative(int albumFilter, String artistId, String offset, String limit, TidalException exception);
    private static native TrackResultSet getTopTracksForArtistNative(String offset, String limit, String artistId, TidalException exception);
    private static native TrackResultSet getAlbumTrackNative(String offset, String limit, String albumId, TidalException exception);
    private static native boolean addTrackToFavoriteNative(String trackId, TidalException exception);
    private static native boolean removeTrackFromFavoritesNative(String trackId, TidalException exception);
    private static native boolean addAlbumToFavoriteNative(String albumId, TidalException exception);
    private static native boolean removeAlbumFromFavoritesNative(String albumId, TidalException exception);
    private static native boolean addArtistToFavoriteNative(String artistId, TidalException exception);
    private static native boolean removeArtistFromFavoritesNative(String artistId, TidalException exception);
    private static native boolean addPlaylistToFavoriteNative(String playlistId, TidalException exception);
    private static native boolean removePlaylistFromFavoritesNative(String playlistId, TidalException exception);
    private static native Playlist createPlaylistNative(String title, String description, TidalException exception);
    private static native boolean deletePlaylistNative(String playlistId, String ifMatch, TidalException exception);
    private static native String addTracksInPlaylistNative(String playlistId, String toIndex, String onDupes,String trackIds, TidalException exception);
    private static native String deleteTracksFromPlaylistNative(String playlistId, String ifMatch, String trackIndecies, TidalException exception);
    private static native boolean updatePlaylistNative(String playlistId,  String title,String ifMatch, TidalException exception);
    private static native String addAlbumTracksToPlaylistNative(String albumId, String playlistId,String ifMatch, TidalException exception);
    private static native String addPlaylistTracksToPlaylistNative(String playlistId, String sourcePlaylistId, String ifMatch, TidalException exception);
    private static native String moveTracksInPlaylistNative(String playlistId, String ifMatch, String fromIndex, String toIndex, TidalException exception);

    private static native boolean isFavoritePlaylistNative(String playlistId, TidalException exception);
    private static native boolean isFavoriteAlbumNative(long albumId, TidalException exception);
    private static native boolean isFavoriteArtistNative(long artistId, TidalException exception);
    private static native boolean isFavoriteTrackNative(int trackId, TidalException exception);

    private static native Subscriptions getSubscriptionsNative(TidalException exception);
    private static native RecoverPassword getRecoverPasswordNative(String emailAddress, TidalException exception);

}
