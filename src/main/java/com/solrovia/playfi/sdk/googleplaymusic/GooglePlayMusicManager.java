package com.solrovia.playfi.sdk.googleplaymusic;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The {@link GooglePlayMusicManager} provides the functionality of the Google Play Music module to the application.
 * A shared instance is available through {@link #getInstance()}.
 * </p><p>
 * Every call is forwarded to the {@link AppResources} object.
 * </p>
 */
public class GooglePlayMusicManager {

    /**
     * Per instance: each manager, the shared one included, holds its own list with the
     * GooglePlayMusicSource.getInstance() object.
     */
    private List<MediaSource> mediaSources = new ArrayList<>();
    /**
     * Every instance holds the same AppResources object, so state kept there is shared across
     * managers.
     */
    private AppResources appResources = AppResources.getInstance();

    /**
     * Constructor that initializes {@link #mediaSources}.
     */
    public GooglePlayMusicManager() {
        // Register the Google Play Music media source
        mediaSources.add(GooglePlayMusicSource.getInstance());
    }

    /**
     * This method is the lazy loading for the {@link GooglePlayMusicManager}.
     *
     * @return This returns the {@link GooglePlayMusicManager}.
     */
    public static GooglePlayMusicManager getInstance() {
        // The constructor is public, so this shared instance is not the only possible one. It is
        // created once, on the first call, by the holder's class initialisation.
        return InstanceHolder.instance;
    }

    /**
     * The media sources of Google Play Music, for the player.
     */
    public List<MediaSource> getSources() {
        return mediaSources;
    }

    /**
     * This method initializes the {@link GooglePlayMusicManager}.
     *
     * @param context This is the {@link Context} of the application.
     */
    public void initialize(Context context) {
        // The context is passed to AppResources unchanged, with no check made here.
        appResources.initialize(context);
    }

    /**
     * This method is a redirect to {@link AppResources#lookupString(String, String)}.
     *
     * @param key This is the resource key.
     * @param format This is the target format of the resource.
     * @return This returns the resource.
     */
    public String lookupString(String key, String format) {
        // Like every method below, this is a pure forward. Arguments, null included, go through
        // unchanged, and results come back as returned, with no checks or caching here.
        return appResources.lookupString(key, format);
    }

    /**
     * This method is a redirect to {@link AppResources#isReady()}.
     *
     * @return This returns the result of {@link AppResources#isReady()}.
     */
    public boolean isReady() {
        return appResources.isReady();
    }

    /**
     * This method is a redirect to {@link AppResources#isAvailable()}.
     *
     * @return This returns the result of {@link AppResources#isAvailable()}.
     */
    public boolean isAvailable() {
        return appResources.isAvailable();
    }

    /**
     * This method is a redirect to {@link AppResources#getTracks()}.
     *
     * @return This returns a {@link List} of {@link GooglePlayTrack} objects.
     */
    public List<GooglePlayTrack> getTracks() {
        return appResources.getTracks();
    }

    /**
     * This method is a redirect to {@link AppResources#getAlbums()}.
     *
     * @return This returns a {@link List} of {@link GooglePlayAlbum} objects.
     */
    public List<GooglePlayAlbum> getAlbums() {
        return appResources.getAlbums();
    }

    /**
     * This method is a redirect to {@link AppResources#getAlbumTracks(GooglePlayAlbum)}.
     *
     * @param album This is the desired {@link GooglePlayAlbum}.
     * @return This returns a {@link List} of {@link GooglePlayTrack} of the given {@link GooglePlayAlbum} object.
     */
    public List<GooglePlayTrack> getAlbumTracks(GooglePlayAlbum album) {
        return appResources.getAlbumTracks(album);
    }

    /**
     * This method is a redirect to {@link AppResources#getArtists()}.
     *
     * @return This returns a {@link List} of {@link GooglePlayArtist} objects.
     */
    public List<GooglePlayArtist> getArtists() {
        return appResources.getArtists();
    }

    /**
     * This method is a redirect to {@link AppResources#getArtistTracks(GooglePlayArtist)}.
     *
     * @param artist This is the desired {@link GooglePlayArtist}.
     * @return This returns a {@link List} of {@link GooglePlayTrack} of the given artist.
     */
    public List<GooglePlayTrack> getArtistTracks(GooglePlayArtist artist) {
        return appResources.getArtistTracks(artist);
    }

    /**
     * This method is a redirect to {@link AppResources#getArtistAlbums(GooglePlayArtist)}.
     *
     * @param artist This is the desired {@link GooglePlayArtist}.
     * @return Returns a {@link List} of albums of the given {@link GooglePlayArtist}.
     */
    public List<GooglePlayAlbum> getArtistAlbums(GooglePlayArtist artist) {
        return appResources.getArtistAlbums(artist);
    }

    /**
     * This method is a redirect to {@link AppResources#getGenres()}.
     *
     * @return This returns a {@link List} of {@link GooglePlayGenre}.
     */
    public List<GooglePlayGenre> getGenres() {
        return appResources.getGenres();
    }

    /**
     * This method is a redirect to {@link AppResources#getGenreTracks(GooglePlayGenre)}.
     *
     * @param genre This is the desired {@link GooglePlayGenre}.
     * @return This returns a {@link List} of {@link GooglePlayTrack} of the given genre.
     */
    public List<GooglePlayTrack> getGenreTracks(GooglePlayGenre genre) {
        return appResources.getGenreTracks(genre);
    }

    /**
     * This method is a redirect to {@link AppResources#getGenreAlbums(GooglePlayGenre)}.
     *
     * @param genre This is the desired {@link GooglePlayGenre}.
     * @return This returns a {@link List} of {@link GooglePlayAlbum} of the given genre.
     */
    public List<GooglePlayAlbum> getGenreAlbums(GooglePlayGenre genre) {
        return appResources.getGenreAlbums(genre);
    }

    /**
     * This method is a redirect to {@link AppResources#getPlaylists()}.
     *
     * @return This returns a {@link List} of {@link GooglePlayPlaylist} objects.
     */
    public List<GooglePlayPlaylist> getPlaylists() {
        return appResources.getPlaylists();
    }

    /**
     * This method is a redirect to {@link AppResources#getPlaylistTracks(GooglePlayPlaylist)}.
     *
     * @param playlist This is the desired {@link GooglePlayPlaylist} object.
     * @return This returns a {@link List} of {@link GooglePlayTrack} of the given {@link GooglePlayPlaylist}.
     */
    public List<GooglePlayTrack> getPlaylistTracks(GooglePlayPlaylist playlist) {
        return appResources.getPlaylistTracks(playlist);
    }

    /**
     * This method is a redirect to {@link AppResources#resolveStreamUrl(String)}.
     *
     * @param id This is the track ID.
     * @return Returns the stream URL for the {@link GooglePlayTrack} of id.
     */
    public String resolveStreamUrl(String id) {
        return appResources.resolveStreamUrl(id);
    }

    /**
     * This method is a redirect to {@link AppResources#addTrackToPlaylist(GooglePlayPlaylist, GooglePlayTrack)}.
     *
     * @param gpmPlaylist This is the {@link GooglePlayPlaylist} object to add to.
     * @param gpmTrack This is the {@link GooglePlayTrack} object to add to gpmPlaylist.
     * @return This returns the result of {@link AppResources#addTrackToPlaylist(GooglePlayPlaylist, GooglePlayTrack)}.
     */
    public boolean addTrackToPlaylist(GooglePlayPlaylist gpmPlaylist, GooglePlayTrack gpmTrack) {
        return appResources.addTrackToPlaylist(gpmPlaylist, gpmTrack);
    }

    /**
     * This method is a redirect to {@link AppResources#removePlaylist(GooglePlayPlaylist)}.
     *
     * @param playlist This is the {@link GooglePlayPlaylist} to remove.
     * @return This returns the result of {@link AppResources#removePlaylist(GooglePlayPlaylist)}.
     */
    public boolean removePlaylist(GooglePlayPlaylist playlist) {
        return appResources.removePlaylist(playlist);
    }

    /**
     * This method is a redirect to {@link AppResources#canPlayTrack(GooglePlayTrack)}.
     *
     * @param gpmTrack This is the {@link GooglePlayTrack} to check.
     * @return This returns the result of {@link AppResources#canPlayTrack(GooglePlayTrack)}.
     */
    public boolean canPlayTrack(GooglePlayTrack gpmTrack) {
        return appResources.canPlayTrack(gpmTrack);
    }

    /**
     * This method is a redirect to {@link AppResources#search(String, GooglePlayMusicContentType)}.
     *
     * @param userQuery Represents the query string.
     * @param searchType Represents the type of search being requested.
     * @return Returns a {@link List} of results.
     */
    public List<?> search(String userQuery, GooglePlayMusicContentType searchType) {
        // List<?> leaves the element type open; it has to be known from searchType.
        return appResources.search(userQuery, searchType);
    }

    /**
     * This method is a redirect to {@link AppResources#isSignedIn()}.
     *
     * @return This returns the result of {@link AppResources#isSignedIn()}.
     */
    public boolean isSignedIn() {
        return appResources.isSignedIn();
    }

    /**
     * This method is a redirect to {@link AppResources#getAuthToken()}.
     *
     * @return This returns the result of {@link AppResources#getAuthToken()}.
     */
    public String getAuthToken() {
        return appResources.getAuthToken();
    }

    /**
     * This method is a redirect to {@link AppResources#getAccountName()}.
     *
     * @return This returns the result of {@link AppResources#getAccountName()}.
     */
    public String getAccountName() {
        return appResources.getAccountName();
    }

    /**
     * This method is a redirect to {@link AppResources#getLocale()}.
     *
     * @return This returns the result of {@link AppResources#getLocale()}.
     */
    public String getLocale() {
        return appResources.getLocale();
    }

    /**
     * This method is a redirect to {@link AppResources#isStreamingEnabled()}.
     *
     * @return This returns the result of {@link AppResources#isStreamingEnabled()}.
     */
    public boolean isStreamingEnabled() {
        return appResources.isStreamingEnabled();
    }

    /**
     * This method is a redirect to {@link AppResources#setOffline(boolean)}.
     *
     * @param offline true if to set offline, else false
     */
    public void setOffline(boolean offline) {
        appResources.setOffline(offline);
    }

    /**
     * This method is a redirect to {@link AppResources#isPlaying()}.
     *
     * @return This returns the result of {@link AppResources#isPlaying()}.
     */
    public boolean isPlaying() {
        return appResources.isPlaying();
    }

    /**
     * This method is a redirect to {@link AppResources#clearQueue()}
     */
    public void clearQueue() {
        appResources.clearQueue();
    }

    /**
     * This method is a redirect to {@link AppResources#getPlaybackState()}.
     *
     * @return Returns the playback state.
     */
    public PlaybackController getPlaybackState() {
        return appResources.getPlaybackState();
    }

    /**
     * This method is a redirect to {@link AppResources#getCurrentTrack()}.
     *
     * @return Returns the current {@link GooglePlayTrack}.
     */
    public GooglePlayTrack getCurrentTrack() {
        return appResources.getCurrentTrack();
    }

    /**
     * This method is a redirect to {@link AppResources#getQueue()}.
     *
     * @return Returns a {@link List} of {@link GooglePlayTrack} in the play queue.
     */
    public List<GooglePlayTrack> getQueue() {
        return appResources.getQueue();
    }

    /**
     * This method is a redirect to {@link AppResources#playTrack(GooglePlayTrack, List, ControllerEnums.ZoneType)}.
     *
     * @param gpmRequestedTrack This is the {@link GooglePlayTrack} that is desired to play.
     * @param gpmTrackList This is the track list which contains gpmRequestedTrack.
     * @param zoneType This is the {@link com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType} representing where to play content.
     *
     * @return the {@link PlayerTypes.PlayerResult} of the operation.
     */
    public PlayerTypes.PlayerResult playTrack(GooglePlayTrack gpmRequestedTrack, List<GooglePlayTrack> gpmTrackList, ControllerEnums.ZoneType zoneType) {
        // Whether gpmTrackList contains gpmRequestedTrack is not checked here.
        return appResources.playTrack(gpmRequestedTrack, gpmTrackList, zoneType);
    }

    /**
     * This method is a redirect to {@link AppResources#playTracks(List, boolean, ControllerEnums.ZoneType)}.
     *
     * @param tracks This should be a list of {@link GooglePlayTrack} that are desired to play.
     * @param shuffle This is a flag representing whether shuffle should be active.
     * @param zoneType This is the {@link com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType} representing where to play content.
     *
     * @return the {@link PlayerTypes.PlayerResult} of the operation.
     */
    public PlayerTypes.PlayerResult playTracks(List<GooglePlayTrack> tracks, boolean shuffle, ControllerEnums.ZoneType zoneType) {
        return appResources.playTracks(tracks, shuffle, zoneType);
    }

    /**
     * This method is a redirect to {@link AppResources#enqueueTrack(GooglePlayTrack)}.
     *
     * @param gpmTrack This is the {@link GooglePlayTrack} to add to the queue.
     */
    public void enqueueTrack(GooglePlayTrack gpmTrack) {
        appResources.enqueueTrack(gpmTrack);
    }

    /**
     * This method is a redirect to {@link AppResources#setQueue(List)}.
     *
     * @param tracks The list of {@link GooglePlayTrack} representing the play queue
     */
    public void setQueue(List<GooglePlayTrack> tracks) {
        appResources.setQueue(tracks);
    }

    /**
     * This method is a redirect to {@link AppResources#moveInQueue(int, int)}.
     *
     * @param fromPosition The index of the track to move
     * @param toPosition The index to move the fromPosition to within the queue
     * @return the result of {@link AppResources#moveInQueue(int, int)}.
     */
    public boolean moveInQueue(int fromPosition, int toPosition) {
        // Positions are not range-checked here, so any bounds handling is left to AppResources.
        return appResources.moveInQueue(fromPosition, toPosition);
    }

    /**
     * This method is a redirect to {@link AppResources#removeFromQueue(int)}.
     *
     * @param position This is the index to remove within the playback queue.
     * @return This returns the result of {@link AppResources#removeFromQueue(int)}.
     */
    public boolean removeFromQueue(int position) {
        // The position is not range-checked here, as with moveInQueue.
        return appResources.removeFromQueue(position);
    }

    /**
     * This method is a redirect to {@link AppResources#skipNext()}.
     */
    public void skipNext() {
        appResources.skipNext();
    }

    /**
     * This method is a redirect to {@link AppResources#canSkipNext()}
     * @return This returns the result of {@link AppResources#canSkipNext()}.
     */
    public boolean canSkipNext() {
        return appResources.canSkipNext();
    }

    /**
     * Holder class to provide a lazy instantiation of the {@link GooglePlayMusicManager}.
     */
    private static class InstanceHolder {
        /**
         * Built through the public constructor, so it gets its own mediaSources list like any
         * other instance.
         */
        private static final GooglePlayMusicManager instance = new GooglePlayMusicManager();
    }
}
