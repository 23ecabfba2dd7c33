/*
 * Singleton facade whose public methods forward to the QobuzManager2 engine, mostly one call to
 * one with the same arguments, while a few fix values such as empty type and extra for user
 * playlists. It is also the player's handler for Qobuz media and its own playback controller, so
 * the player's next and previous questions and moves land in the engine's queue methods.
 * initialize must run before playback: it starts the engine and then registers this object with
 * the player through an event on the default zone. Its only source is the shared
 * QobuzPlayerSource.
 */
package com.solrovia.playfi.sdk.qobuz;

import android.content.Context;

import com.solrovia.playfi.queue.PlayQueueResult;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayModeEnum;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlaybackHandler;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;

import java.util.Collections;
import java.util.List;

/**
 * The public face of the Qobuz SDK for the app's screens, and the player's handler of Qobuz media
 * (next and previous track go through the Qobuz play queue). Every call goes to the package's
 * engine, {@link QobuzManager2}, which holds the session, the play queue and the reports.
 */
public class QobuzManager implements PlaybackController, PlaybackHandler {

    /**
     * Built eagerly at class load; the private constructor keeps it the only instance.
     */
    private static final QobuzManager instance = new QobuzManager();

    /**
     * Fetched once, when the singleton is built; every method below goes to this same engine.
     */
    private final QobuzManager2 engine = QobuzManager2.getInstance();
    /**
     * An immutable one-element list, so callers of getSources cannot add or remove sources through
     * it.
     */
    private final List<MediaSource> sources = Collections.<MediaSource>singletonList(QobuzPlayerSource.getInstance());

    private QobuzManager() {
    }

    public static QobuzManager getInstance() {
        return instance;
    }

    /**
     * What Qobuz media can do in the player.
     */
    public List<MediaSource> getSources() {
        return sources;
    }

    /**
     * Starts the session and hands the player this handler of Qobuz media.
     */
    public void initialize(Context context) throws QobuzException {
        // The engine starts first; if it throws, the player is never sent this handler.
        engine.initialize(context);
        // The event goes to the default zone and carries this manager as its only argument.
        PlayerManager.getInstance().sendEvent(PlayFiController.getInstance().getDefaultZone(), 391747, new Object[]{this});
    }

    // ------------------------------------------------------------------------
    //                      Account
    // ------------------------------------------------------------------------

    public UserLogin login(String userName, String email, String password) throws QobuzException {
        return engine.login(userName, email, password);
    }

    public void logout() throws QobuzException {
        engine.logout();
    }

    public boolean isLoggedIn() throws QobuzException {
        return engine.isLoggedIn();
    }

    public String getUsername() {
        return engine.getUsername();
    }

    public UserLogin getUserLogin() {
        return engine.getUserLogin();
    }

    public String getUserId() {
        return engine.getUserId2();
    }

    public QobuzAudioFormat getStreamingQuality() {
        return engine.getStreamingQuality();
    }

    public void setStreamingQuality(QobuzAudioFormat quality) {
        engine.setStreamingQuality(quality);
    }

    // ------------------------------------------------------------------------
    //                      Catalogue
    // ------------------------------------------------------------------------

    public DiscoverDataSet getDiscoverData(int limit, int offset) throws QobuzException {
        return engine.getDiscoverData(limit, offset);
    }

    public AlbumDataSet getFeaturedAlbums(String genreId, QobuzConstants.FeaturedAlbumType albumType, int limit, int offset) throws QobuzException {
        return engine.getFeaturedAlbums(genreId, albumType, limit, offset);
    }

    public PlaylistDataSet getFeaturedPlaylists(QobuzConstants.FeaturedPlaylistType type, String genre, int limit, int offset) throws QobuzException {
        return engine.getFeaturedPlaylists(type, genre, limit, offset);
    }

    public SearchDataSet search(String query, int limit, int offset) throws QobuzException {
        return engine.search(query, limit, offset);
    }

    public AlbumDataSet searchAlbums(String query, int limit, int offset) throws QobuzException {
        return engine.searchAlbums(query, limit, offset);
    }

    public ArtistDataSet searchArtists(String query, int limit, int offset) throws QobuzException {
        return engine.searchArtists(query, limit, offset);
    }

    public TrackDataSet searchTracks(String query, int limit, int offset) throws QobuzException {
        return engine.searchTracks(query, limit, offset);
    }

    public PlaylistDataSet searchPlaylists(String query, int limit, int offset) throws QobuzException {
        return engine.searchPlaylists(query, limit, offset);
    }

    public AutoCompleteDataSet autoComplete(String query, int limit, int offset) throws QobuzException {
        return engine.autoComplete(query, limit, offset);
    }

    /**
     * The user's earlier search terms that start with the given text.
     */
    public List<AutoComplete> getAutoCompleteList(String searchTerm) {
        return engine.getAutoCompleteList(searchTerm);
    }

    /**
     * Stores a search term of the signed-in user.
     */
    public void addSearchTerm(String searchTerm) {
        // Passes the engine's getUserId2 value together with the term.
        engine.queueStreamReport(engine.getUserId2(), searchTerm);
    }

    public void removeSearchTerm(String searchTerm) {
        // Matches by the term alone, with no user id.
        engine.removeQueuedReport(searchTerm);
    }

    public AlbumDetails getAlbumDetails(String albumId, int limit, int offset) throws QobuzException {
        return engine.getAlbumDetails(albumId, limit, offset);
    }

    public ArtistDetails getArtistDetails(String artistId, int limit, int offset, String extra) throws QobuzException {
        return engine.getArtistDetails(artistId, limit, offset, extra);
    }

    public Playlist getPlaylist(String playlistId, QobuzConstants.PlaylistExtra extra, int limit, int offset) throws QobuzException {
        return engine.getPlaylist(playlistId, extra, limit, offset);
    }

    public UserPurchases getUserPurchases(String limit, String offset, boolean includeProvided, QobuzConstants.ItemType type, int trackLimit, int trackOffset) throws QobuzException {
        return engine.getUserPurchases(limit, offset, includeProvided, type, trackLimit, trackOffset);
    }

    // ------------------------------------------------------------------------
    //                      Favourites and playlists
    // ------------------------------------------------------------------------

    public AlbumDataSet getFavoriteAlbums(int limit, int offset) throws QobuzException {
        return engine.getFavoriteAlbums(limit, offset);
    }

    public TrackDataSet getFavoriteTracks(int limit, int offset) throws QobuzException {
        return engine.getFavoriteTracks(limit, offset);
    }

    public ArtistDataSet getFavoriteArtists(int limit, int offset) throws QobuzException {
        return engine.getFavoriteArtists(limit, offset);
    }

    public boolean addFavorite(String trackIds, String albumIds, String artistIds) throws QobuzException {
        return engine.addFavorite(trackIds, albumIds, artistIds);
    }

    public boolean removeFavorite(String trackIds, String albumIds, String artistIds) throws QobuzException {
        return engine.removeFavorite(trackIds, albumIds, artistIds);
    }

    public boolean isFavorite(String itemId, QobuzConstants.UserFavoritesType itemType) throws QobuzException {
        return engine.isFavorite(itemId, itemType);
    }

    public UserPlaylists getUserPlaylists(QobuzConstants.SortOrder order, int limit, int offset) throws QobuzException {
        // The type and extra are fixed to empty strings; only the order, limit and offset come
        // from the caller.
        return engine.getUserPlaylists("", "", order, limit, offset);
    }

    public Playlist createPlaylist(String name, String description, String trackIds) throws QobuzException {
        // Description and track ids come from the caller; new playlists go as not public and not
        // collaborative, with empty collaborative rights.
        return engine.createPlaylist(name, description, trackIds, false, false, "");
    }

    public boolean updatePlaylist(String playlistId, String name, String description) throws QobuzException {
        return engine.updatePlaylist(playlistId, name, description);
    }

    public boolean deletePlaylist(String playlistId) throws QobuzException {
        return engine.deletePlaylist(playlistId);
    }

    public boolean addToPlaylist(String trackIds, String playlistId) throws QobuzException {
        // Track ids come before the playlist id in this method and in the engine call.
        return engine.addToPlaylist(trackIds, playlistId);
    }

    public boolean subscribePlaylist(String playlistId) throws QobuzException {
        return engine.subscribePlaylist(playlistId);
    }

    public boolean unfollowPlaylist(String playlistId) throws QobuzException {
        return engine.unfollowPlaylist(playlistId);
    }

    public boolean isSubscribedToPlaylist(String playlistId) throws QobuzException {
        return engine.isSubscribedToPlaylist(playlistId);
    }

    // ------------------------------------------------------------------------
    //                      Playback and queue
    // ------------------------------------------------------------------------

    public PlayerTypes.PlayerResult playTracks(List<Track> tracks, int startIndex, boolean shufflePlay, ControllerEnums.ZoneType zoneType) {
        // startIndex selects the track in tracks to start with; shufflePlay and the zone pass
        // unchanged, and the engine's result is returned as it is.
        return engine.playTracks(tracks, startIndex, shufflePlay, zoneType);
    }

    public PlayerTypes.PlayerResult playTrackAt(int index, ControllerEnums.ZoneType zoneType) {
        return engine.playTrackAt(index, zoneType);
    }

    public PlayQueueResult enqueueTracks(List<Track> tracks, ControllerEnums.ZoneType zoneType) {
        // The result is the queue's PlayQueueResult, whose ordinals follow the order of
        // PlayerResult.
        return engine.enqueueTracks(tracks, zoneType);
    }

    public PlayQueueResult insertTracks(List<Track> tracks, ControllerEnums.ZoneType zoneType) {
        return engine.insertTracks(tracks, zoneType);
    }

    public TrackDataSet getQueueTracks() {
        return engine.getQueueTracks();
    }

    public Track getCurrentTrack() {
        return engine.getCurrentTrack();
    }

    public int getCurrentTrackIndex() {
        return engine.getCurrentTrackIndex();
    }

    public boolean isShuffleEnabled() {
        return engine.isShuffling();
    }

    public void setShuffleEnabled(boolean shuffleEnabled) {
        // The flag is handed to the engine's onTrackFinished.
        engine.onTrackFinished(shuffleEnabled);
    }

    public PlayModeEnum getRepeatMode() {
        return engine.getRepeatMode();
    }

    public void cycleRepeatMode() {
        // Cycles inside the engine; getRepeatMode reads the new mode afterwards.
        engine.cycleRepeatMode();
    }

    /**
     * Starts the queue over in the zone, from its first track when fromStart is true.
     */
    public boolean restartPlayback(boolean fromStart, ControllerEnums.ZoneType zoneType) {
        // The media type is always QOBUZ_TRACK here, and fromStart goes as the engine's third
        // argument.
        return engine.advanceQueue(PlayerTypes.MediaType.QOBUZ_TRACK, zoneType, fromStart);
    }

    @Override
    public PlaybackController getPlaybackController() {
        // The manager is its own controller, so the player's next and previous calls below reach
        // the same engine as the screens' calls.
        return this;
    }

    @Override
    public boolean canGoNext(PlayerTypes.MediaType mediaType, boolean isShuffleEnabled, ControllerEnums.ZoneType zoneType) {
        // The shuffle state comes from the player's argument, not from the engine's isShuffling.
        return engine.hasNextTrack(mediaType, isShuffleEnabled, zoneType);
    }

    @Override
    public boolean canGoPrevious(PlayerTypes.MediaType mediaType, boolean isShuffleEnabled, ControllerEnums.ZoneType zoneType) {
        return engine.hasPreviousTrack(mediaType, isShuffleEnabled, zoneType);
    }

    @Override
    public boolean gotoNext(PlayerTypes.MediaType mediaType, boolean userAction, ControllerEnums.ZoneType zoneType) {
        // Only userAction and the zone reach the engine; mediaType is not passed on.
        return engine.goToNextTrack(userAction, zoneType);
    }

    @Override
    public boolean skipPrevious(PlayerTypes.MediaType mediaType, boolean rewind, ControllerEnums.ZoneType zoneType) {
        // Only the zone reaches the engine; mediaType and rewind are not passed on.
        return engine.goToPreviousTrack(zoneType);
    }
}
