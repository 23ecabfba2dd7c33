package com.solrovia.playfi.sdk.deezer;

import android.app.Activity;
import android.content.Context;

import com.solrovia.playfi.sdk.controller.ControllerEnums.SpeakerBrand;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.deezer.DeezerFavorites.ItemType;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager class used to provide Deezer service related functions.
 */
public class DeezerManager {

    /**
     * List of all supported deezer services
     */
    private List<MediaSource> services = new ArrayList<>();

    /**
     * deezer api
     */
    private DeezerApi service;

    /**
     * Every public method below forwards straight to the DeezerApi service, so behaviour and
     * thrown errors come from there.
     */
    private DeezerManager() {

        this.service = DeezerApi.getInstance();

        // Sources are added once, in the order radio, artist, user, track; no method here
        // reassigns the list.
        services.add(DeezerRadioSource.getInstance());
        services.add(DeezerArtistSource.getInstance());
        services.add(DeezerUserSource.getInstance());
        services.add(DeezerTrackSource.getInstance());
    }

    /**
     * Singleton holder class lazily initialize the instance to make sure the instance is not created until any
     * thread access the holder.
     */
    private static class InstanceHolder {
        /**
         * Created on first access to InstanceHolder; JVM class initialisation makes this
         * thread-safe without locks.
         */
        private static final DeezerManager instance = new DeezerManager();
    }

    /**
     * Gets the singleton instance associated with these classes.
     *
     * @return the singleton instance associated with these classes.
     */
    public static DeezerManager getInstance() {
        return DeezerManager.InstanceHolder.instance;
    }

    /**
     * Initializes the Deezer connection.
     *
     * @param context         The needed context.
     * @param speakerBrand    The speaker brand.
     */
    public void init(Context context, SpeakerBrand speakerBrand) {
        service.init(context, speakerBrand);
    }

    /**
     * Logs the user in to Deezer.
     *
     * @param username The required username.
     * @param password The required password.
     * @return The login information.
     * @throws DeezerException if the login fails
     */
    public LoginInfo login(String username, String password) throws DeezerException {
        // Credentials go through unchanged; a failed login surfaces as the checked
        // DeezerException.
        return service.login(username, password);
    }

    /**
     * Needs an Activity rather than a Context, unlike init.
     */
    public boolean authorize(Activity activity) {
        return service.authorize(activity);
    }

    /**
     * Used to determine the current connection and login state for Deezer.
     *
     * @return True if authenticated, and false otherwise.
     */
    public boolean isAuthenticated() {
        return service.isAuthenticated();
    }

    /**
     * Get the details of the currently logged in user.
     *
     * @return The currently logged in user.
     * @throws DeezerException if the user cannot be fetched
     */
    public User getCurrentUser() throws DeezerException {
        // Throws the checked DeezerException, unlike most getters here, which return values
        // without a checked exception.
        return service.getCurrentUser();
    }

    public String getAccessToken() {
        return service.getAccessToken();
    }

    public String getLogoutUrl() {
        return service.getLogoutUrl();
    }

    /**
     * The sources of the Deezer media types, for the player.
     */
    public List<MediaSource> getServices() {
        return services;
    }

    /**
     * Gets the logged in state of the Deezer service.
     *
     * @return The login state.
     */
    public int getLoginState() {
        // Returns a raw int state from the service; there is no enum in this class to interpret
        // it.
        return service.getLoginState();
    }

    public void setShuffle(boolean value) {
        service.setShuffle(value);
    }

    public boolean isShuffle() {
        return service.isShuffle();
    }

    public PlaybackController getController() {
        return service.getController();
    }

    public void stop() {
        service.stop();
    }

    public Track getCurrentTrack() {
        return service.getCurrentTrack();
    }

    public Radio getCurrentRadio() {
        return service.getCurrentRadio();
    }

    public Artist getCurrentArtist() {
        return service.getCurrentArtist();
    }

    public PlayerResult playTracks(List<Track> tracks, int position, ZoneType zone, boolean playImmediately) {
        // All four arguments, including position and the zone, are passed to the service
        // unchanged.
        return service.playTracks(tracks, position, zone, playImmediately);
    }

    public PlayerResult playRadio(Radio radio, ZoneType zone) throws DeezerException {
        // Radio, artist and favorites playback can throw DeezerException; playTracks returns a
        // PlayerResult only.
        return service.playRadio(radio, zone);
    }

    public PlayerResult playArtist(Artist artist, ZoneType zone) throws DeezerException {
        return service.playArtist(artist, zone);
    }

    public PlayerResult playFavorites(ZoneType zone) throws DeezerException {
        return service.playFavorites(zone);
    }

    /**
     * Get the position of the current track in the queue.
     *
     * @return The current position.
     */
    public int getPosition() {
        return service.getPosition();
    }

    /**
     * Get a list of tracks from the media data set that are available to play.
     *
     * @return List of available tracks.
     */
    public TrackDataSet2 getTrackDataSet() {
        return service.getTrackDataSet();
    }

    public String getAppId() {
        return service.getAppId();
    }

    public void setListener(DeezerCallback listener) {
        service.setListener(listener);
    }

    /**
     * Search deezer for Tracks
     *
     * @param query The search query.
     * @return the data set object associated with this search.
     */
    public TrackDataSet2 searchTracks(String query) {
        // searchTracks takes only the query; searchTracksPage below also takes a page index.
        return service.searchTracks(query);
    }

    /**
     * Save username and password
     *
     * @param deezerUsername Username
     * @param deezerPassword Password
     */
    public void saveCredentials(String deezerUsername, String deezerPassword) {
        service.saveCredentials(deezerUsername, deezerPassword);
    }

    /**
     * Get track by ID
     *
     * @param id Track ID
     * @return data set object of track
     */
    public TrackDataSet2 getTrackDataSetById(int id) {
        // Int ids limit lookups to Integer.MAX_VALUE; the paged methods below take long ids.
        return service.getTrackDataSetById(id);
    }


    public List<DeezerSearchTerm> getSearchTerms() {
        return service.getSearchTerms();
    }

    /**
     * Helper method to clear the Deezer Cache.
     */
    public void clearCache() {
        service.clearCache();
    }

    public TrackDataSet2 searchTracksPage(String query, int index) {
        return service.searchTracksPage(query, index);
    }

    /**
     * index is handed to the service as is; no bounds check happens here.
     */
    public TrackDataSet2 getChartTracks(long id, int index) {
        return service.getChartTracks(id, index);
    }

    public TrackDataSet2 getAlbumTracks(long albumId, int index) {
        return service.getAlbumTracks(albumId, index);
    }

    public TrackDataSet2 getArtistTracks(long artistId, int index) {
        return service.getArtistTracks(artistId, index);
    }

    public TrackDataSet2 getTrackById(int trackId) {
        return service.getTrackById(trackId);
    }

    /**
     * Of the by-id lookups, only album and playlist declare DeezerException.
     */
    public AlbumDataSet2 getAlbumById(int albumId) throws DeezerException {
        return service.getAlbumById(albumId);
    }

    public AlbumDataSet2 getArtistAlbums(long artistId, int index) {
        return service.getArtistAlbums(artistId, index);
    }

    public AlbumDataSet2 getUserAlbums(long userId, int index) {
        return service.getUserAlbums(userId, index);
    }

    public AlbumDataSet2 getArtistById(int artistId) {
        return service.getArtistById(artistId);
    }

    public AlbumDataSet2 searchAlbums(String query, int index) {
        return service.searchAlbums(query, index);
    }

    public Artist getArtist(long artistId) throws DeezerException {
        return service.getArtist(artistId);
    }

    public ArtistDataSet2 getUserArtists(int userId, int index) throws DeezerException {
        return service.getUserArtists(userId, index);
    }

    public TrackDataSet2 getPlaylistTracks(long playlistId, int index) {
        return service.getPlaylistTracks(playlistId, index);
    }

    public ArtistDataSet2 getRelatedArtists(int artistId, int index) {
        return service.getRelatedArtists(artistId, index);
    }

    public ArtistDataSet2 searchArtists(String query, int index) {
        return service.searchArtists(query, index);
    }

    public FavoritePlaylistDataSet getFavoritePlaylists() throws DeezerException {
        return service.getFavoritePlaylists();
    }

    public PlaylistDataSet getPlaylistDataSet(int id) {
        return service.getPlaylistDataSet(id);
    }

    public List<Editorial> getEditorials() {
        return service.getEditorials();
    }

    public int getEditorialCount() {
        return service.getEditorialCount();
    }

    public RadioDataSet2 getRadioDataSet(int userId, int index) throws DeezerException {
        return service.getUserRadios(userId, index);
    }

    public List<RadioCategory> getRadioCategories() {
        return service.getRadioCategories();
    }

    public void addTracks(List<Track> tracks, boolean playImmediately, boolean manualTrack) {
        // Both flags go to the service unchanged; this class keeps no queue of its own.
        service.addTracks(tracks, playImmediately, manualTrack);
    }

    public boolean addFavorite(long id, ItemType itemType) throws DeezerException {
        // Favourite edits take an id plus an ItemType and may throw DeezerException; playlist
        // edits below return booleans only.
        return service.addFavorite(id, itemType);
    }

    public boolean removeFavorite(long id, ItemType itemType) throws DeezerException {
        return service.removeFavorite(id, itemType);
    }

    public boolean moveFavorite(long id, ItemType itemType) throws DeezerException {
        return service.moveFavorite(id, itemType);
    }

    public boolean addTrackToPlaylist(long playlistId, long trackId) {
        return service.addTrackToPlaylist(playlistId, trackId);
    }

    public boolean removeTrackFromPlaylist(long playlistId, long trackId) {
        return service.removeTrackFromPlaylist(playlistId, trackId);
    }

    public boolean deletePlaylist(Playlist playlist) {
        // The Playlist object itself is passed, not its id.
        return service.deletePlaylist(playlist);
    }

    public Playlist createPlaylist(String name) {
        // Returns whatever the service produces for the name; no validation here.
        return service.createPlaylist(name);
    }
}
