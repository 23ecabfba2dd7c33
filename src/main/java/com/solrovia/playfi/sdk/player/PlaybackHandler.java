/*
 * Collects the hooks a music service gives the player so that PlayerManager can hand next,
 * previous, shuffle and now-playing work back to the service. A service registers its handler
 * through PlayerManager.invoke with opcode 391747. PlayerManager then finds it by the media type
 * of the MediaSource whose class shares the handler's package, and calls only the methods it
 * needs. Every method has a default, so a service overrides just the ones it uses.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * A music service's playback hooks, handed to the player (PlayerManager.sendEvent 391747). Each
 * service implements the calls it supports; the rest keep these defaults.
 */
public interface PlaybackHandler {

    /**
     * PlayerManager.canChangeTrack asks this with true for the boolean. The default of true means
     * that a service without an override always lets the notification offer a skip.
     */
    default boolean canGoNext(MediaType mediaType, boolean b, ZoneType zoneType) { return true; }
    /**
     * PlayerManager.playPreviousTrack asks this first and calls skipPrevious only if it answers
     * true. With this default, the answer from skipPrevious decides alone.
     */
    default boolean canGoPrevious(MediaType mediaType, boolean b, ZoneType zoneType) { return true; }
    /**
     * PlayerManager.playNextTrack calls this first with the user-skip flag. Returning true means
     * the service has taken over; the default false makes the player end the track and notify its
     * listeners.
     */
    default boolean gotoNext(MediaType mediaType, boolean b, ZoneType zoneType) { return false; }
    /**
     * PlayerManager passes the recorder's Icecast tags name, genre, url, title and description
     * into these five positions in that order, whenever the stream reports new tags.
     */
    default void updateNowPlaying(ZoneType zoneType, String stationName, String stationSubject, String albumName, String artURL, String trackTitle) { }
    /**
     * UNKNOWN is the answer unless the service can tell, for example, an HLS stream.
     */
    default PlayerEvents.StreamFormat getStreamFormat(String url, ZoneType zoneType) { return PlayerEvents.StreamFormat.UNKNOWN; }
    /**
     * The default null means no status is known.
     */
    default PlayerEvents.TrackStatus getTrackStatus(String trackId, ZoneType zoneType) { return null; }
    /**
     * PlayerManager.onStop calls this once for each zone that is not stopped, before it releases
     * that zone.
     */
    default void onAppClosed() { }
    default void stopStreamReport() { }
    default PlaybackController getController() { return null; }
    /**
     * The three controller getters form a chain, so a handler that overrides only getController
     * answers all three.
     */
    default PlaybackController getPlaybackController() { return getController(); }
    default PlaybackController getPlaybackState() { return getPlaybackController(); }
    default boolean checkSupported(ZoneType zoneType) { return true; }
    default boolean isDeviceSupported(PlayFiDevice playFiDevice, ZoneType zoneType) { return true; }
    default boolean isActive() { return false; }
    default boolean isModeEnabled() { return false; }
    default boolean isPlayable(MediaType mediaType, ZoneType zoneType) { return true; }
    default boolean isPlaying() { return false; }
    default boolean isShuffling() { return false; }
    default boolean isTrackPlayable() { return true; }
    default boolean enqueue(MediaType mediaType, boolean shuffle, ZoneType zoneType) { return false; }
    default boolean load(MediaType mediaType, boolean shuffle, ZoneType zoneType) { return false; }
    default boolean start(MediaType mediaType, ZoneType zoneType, boolean shuffle) { return false; }
    default boolean play(ZoneType zoneType) { return false; }
    default boolean play(boolean isShuffle, ZoneType zoneType) { return false; }
    default boolean play(MediaType mediaType, ZoneType zoneType) { return false; }
    default boolean play(MediaType mediaType, ZoneType zoneType, boolean immediate) { return false; }
    default boolean play(MediaType mediaType, boolean playedByUser, ZoneType zoneType) { return false; }
    default boolean playFromSource(PlayerTypes.Source source, ZoneType zoneType, boolean searchLocal) { return false; }
    default boolean playMedia(MediaType mediaType, ZoneType zoneType, boolean fromBackend) { return false; }
    default boolean playNext(MediaType mediaType, boolean upNext, ZoneType zoneType) { return false; }
    default boolean playNext(boolean fromBackend, ZoneType zoneType) { return false; }
    default boolean playPrevious(boolean fromBackend, ZoneType zoneType) { return false; }
    default boolean playQueued(MediaType mediaType, ZoneType zoneType, boolean showNotification) { return false; }
    default boolean playShuffled(MediaType mediaType, boolean playedByUser, ZoneType zoneType) { return false; }
    default boolean playWithSource(MediaType mediaType, boolean requestFocus, ZoneType zoneType) { return false; }
    default boolean prepare(MediaType mediaType, ZoneType zoneType) { return false; }
    default boolean prepare(MediaType mediaType, ZoneType zoneType, boolean queue) { return false; }
    default boolean startPlayback(MediaType mediaType, ZoneType zoneType, boolean load) { return false; }
    default boolean startPlayback(MediaType mediaType, boolean requestFocus, ZoneType zoneType) { return false; }
    default boolean sendFeedback(MediaType mediaType, boolean negative, ZoneType zoneType) { return false; }
    default boolean setPlaybackState(boolean playing, ZoneType zoneType) { return false; }
    default boolean setShuffle(MediaType mediaType, boolean playedByUser, ZoneType zoneType) { return false; }
    default boolean skip(MediaType mediaType, boolean showingFeedback, ZoneType zoneType) { return false; }
    default boolean skipNext(MediaType mediaType, boolean upNext, ZoneType zoneType) { return false; }
    /**
     * PlayerManager.playPreviousTrack passes its rewind flag as the boolean; false here makes the
     * player restart the current track.
     */
    default boolean skipPrevious(MediaType mediaType, boolean upNext, ZoneType zoneType) { return false; }
    default boolean pause(ZoneType zoneType) { return false; }
    default boolean stop(ZoneType zoneType) { return false; }
    default void clear() { }
    default void clearQueue() { }
    default void pause() { }
    default void release() { }
    default void reset() { }
    default void resume() { }
    default void setMuted(boolean isMuted) { }
    default void skip() { }
    default void skipNext() { }
    default void skipPrevious() { }
    default void stop() { }
    default void stopPlayback() { }
    default void toggleMode() { }
    default void togglePlayPause() { }
    default void togglePlayback() { }
    /**
     * PlayerManager.toggleShuffle calls this after it flips its own shuffle flag, and before it
     * sends the new mode to the speaker.
     */
    default void toggleShuffle() { }
}
