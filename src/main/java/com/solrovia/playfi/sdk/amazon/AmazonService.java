package com.solrovia.playfi.sdk.amazon;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Public interface for accessing an AmazonManager
 **/

public class AmazonService {
    /**
     * A list of all available players on Amazon.
     */
    private final List<MediaSource> players;

    /**
     * Every public method here delegates to this one shared manager, which PlayerAdapter also
     * uses.
     */
    private final AmazonManager service;

    /**
     * Holder idiom. The first call builds the instance, resolves the manager and registers both
     * player sources.
     */
    public static AmazonService getInstance() {
        return InstanceHolder.instance;
    }

    private AmazonService() {
        players = new ArrayList<>();
        service = AmazonManager.getInstance();

        // Order is fixed: the track source first, then the radio source. getPlayers returns them
        // in this order.
        players.add(AmazonTrackPlayerSource.getInstance());
        players.add(AmazonRadioPlayerSource.getInstance());
    }

    private static class InstanceHolder {
        private static final AmazonService instance = new AmazonService();
    }

    /**
     * Initialize the Amazon SDK.
     *
     * @param context context; the application context.
     */
    public void initialize(Context context) {
        service.initialize(context);
    }

    /**
     * Requests an access token.
     *
     * @param accountName String (may be null) holding the name of the Amazon account to log in.
     * @return whether the request was started.
     */
    public boolean requestAccessToken(String accountName) {
        return service.requestAccessToken(accountName);
    }

    /**
     * This method returns whether the user is currently authorized.
     *
     * @return <code>true</code> if a user is authorized.
     */
    public boolean isAuthorized() {
        return service.isAuthorized();
    }

    /**
     * Clears the current session.
     */
    public void clearSession() {
        service.clearSession();
    }

    /**
     * Adds an AuthCallback for returning any authentication related callbacks to the caller.
     *
     * @param callback AuthCallback listener
     */
    public void addAuthListener(AuthCallback callback) {
        service.addAuthListener(callback);
    }

    /**
     * Gets the current token, if there is one, as a String.
     *
     * @return a String representation of the current token.
     */
    public String getAccessToken() {
        return service.getAccessToken();
    }

    /**
     * Removes an AuthCallback specified by the caller.
     *
     * @param callback AuthCallback listener
     */
    public void removeAuthListener(AuthCallback callback) {
        service.removeAuthListener(callback);
    }

    /**
     * Refreshes the current token.
     */
    public void refreshToken() {
        service.refreshToken();
    }

    /**
     * Sends a browse request and returns the result.
     *
     * @param path String of the parameters of the browse request
     * @param mediaType String detailing the type/class of media.
     * @param playableId String identifier for the playable to target in the browse request
     * @return BrowseSuperSet
     */
    public BrowseSuperSet browse(String path, String mediaType, String playableId) throws AmazonException {
        // The third argument is always false; callers of this class cannot set it.
        return service.browse(path, mediaType, false, playableId);
    }

    /**
     * Returns the current {@link TrackInstance}.
     *
     * @return TrackInstance
     */
    public TrackInstance getCurrentTrack() {
        return service.getCurrentTrack();
    }

    /**
     * Returns the name of the current station.
     *
     * @return String name
     */
    public String getCurrentStationName() {
        return service.getCurrentStationName();
    }

    /**
     * Returns the player state for the current player.
     *
     * @return PlayerResult enum
     */
    public PlayerTypes.PlayerResult getPlayerState() {
        return service.getPlayerState();
    }

    /**
     * Given a playable, play that media in the desired manner.
     *
     * @param playable {@link Playable}; any object containing Amazon playable details.
     * @param zoneId the zone to play on.
     * @param zoneChange whether the zone changes
     * @param volume the volume
     * @return the player result
     */
    public PlayerTypes.PlayerResult playPlayable(Playable playable, ControllerEnums.ZoneType zoneId, boolean zoneChange, String volume) {
        // Passes zone, zone change and volume through unchanged. playPlayableDefault covers the
        // case without them.
        return service.playPlayable(playable, zoneId, zoneChange, volume);
    }

    /**
     * Given a playable, play that media in the default manner.
     *
     * @param playable {@link Playable}; any object containing Amazon playable details.
     * @param zoneType the zone to play on.
     * @return the player result
     */
    public PlayerTypes.PlayerResult playPlayableDefault(Playable playable, ControllerEnums.ZoneType zoneType) {
        return service.playPlayableDefault(playable, zoneType);
    }

    /**
     * Utility method to retrieve a stream URL.
     *
     * @param customerId String; the customer's Amazon ID
     * @param jsonObject an AtomicReference holding a String used for fetching the Stream URL.
     * @return String URL string.
     */
    public String fetchStreamUrl(String customerId, AtomicReference<String> jsonObject) {
        // The reference is handed to the manager unchanged, so the manager can read or replace its
        // value.
        return service.fetchStreamUrl(customerId, jsonObject);
    }

    /**
     * Advances to the next track in the queue.
     */
    public void advance() {
        // Same call as PlayerAdapter.skip.
        service.skip();
    }

    /**
     * Checks whether the Amazon player is currently active.
     *
     * @return <code>true</code> if the player is active
     */
    public boolean isPlaying() {
        // Reports the manager's isActive state, the same check as PlayerAdapter.isActive.
        return service.isActive();
    }

    /**
     * Gets the controller to control playback
     *
     * @return an instance of {@link PlaybackController}
     */
    public PlaybackController getController() {
        return service.getController();
    }

    /**
     * Stops the Amazon player.
     */
    public void stop() {
        // Calls reset rather than stopPlayback, unlike PlayerAdapter.stop.
        service.reset();
    }

    /**
     * Get the current station's Amazon ID.
     *
     * @return String station ID
     */
    public String getCurrentStationId() {
        return service.getCurrentStationId();
    }

    /**
     * Changes the currently selected Amazon Station.
     *
     * @param jsonObject string representation of the station to select.
     */
    public void selectStation(String jsonObject) {
        service.selectStation(jsonObject);
    }

    /**
     * Get the current station.
     *
     * @return Station.
     */
    public Station2 getStation() {
        return service.getStation();
    }

    /**
     * Returns the list of available players for this service.
     *
     * @return list of {@link MediaSource}.
     */
    public List<MediaSource> getPlayers() {
        // Returns the internal list itself, so changes by a caller are seen by every later caller.
        return players;
    }

    /**
     * Rates the given {@link TrackInstance}
     *
     * @param rating       {@link com.solrovia.playfi.sdk.amazon.TrackRating}
     * @param trackInstance the {@link TrackInstance} to rate
     * @return the rating response
     */
    public TrackRatingResponse rateTrack(TrackRating rating, TrackInstance trackInstance) throws AmazonException {
        return service.rateTrack(rating, trackInstance);
    }

    /**
     * Whether the track was thumbed up.
     *
     * @param trackTag The track's tag.
     * @return true if the track was thumbed up
     */
    public boolean isThumbedUp(String trackTag) {
        return service.isThumbedUp(trackTag);
    }

    /**
     * Whether the track was thumbed down.
     *
     * @param trackTag The track's tag.
     * @return true if the track was thumbed down
     */
    public boolean isThumbedDown(String trackTag) {
        return service.isThumbedDown(trackTag);
    }

    /**
     * Reports a playback event to Amazon.
     *
     * @param event {@link PlaybackEvent}.
     * @param reason {@link PlaybackReason}.
     * @param token A token.
     * @param timeDelay the time delay of the event.
     */
    public void reportPlayback(PlaybackEvent event, PlaybackReason reason, String token, long timeDelay) {
        // Enums become integer codes here, so a null event or reason throws NullPointerException.
        // The fourth argument is always false.
        service.reportPlayback(event.getCode(), reason.getCode(), token, false, timeDelay);
    }

    /**
     * Changes the currently played station by the station ID.
     *
     * @param stationId String ID of the station to select.
     */
    public void selectStationById(String stationId) {
        // Takes a station ID, while selectStation takes a string representation of the station.
        service.selectStationById(stationId);
    }

    /**
     * Get this Amazon player's playback position.
     *
     * @return long position
     */
    public long getPlaybackPosition() {
        return service.getPlaybackPosition();
    }

    /**
     * Resets the current station.
     */
    public void resetStation() {
        service.resetStation();
    }

    /**
     * Get the current playback source.
     *
     * @return the zone type
     */
    public ControllerEnums.ZoneType getPlaybackSource() {
        return service.getPlaybackSource();
    }

    /**
     * Sets the shuffle setting for the player.
     *
     * @param shuffle boolean for shuffle value
     */
    public void setShuffle(boolean shuffle) {
        service.setShuffle(shuffle);
    }

    /**
     * Sets the callback of the Amazon manager.
     *
     * @param callback the callback
     */
    public void setCallback(VoidCallback callback) {
        service.setCallback(callback);
    }

    /**
     * Determines whether this service has been initialized.
     *
     * @return boolean for whether this service is initialized
     */
    public boolean isInitialized() {
        return service.isInitialized();
    }

    /**
     * Checks if the player is linked with the service.
     *
     * @return boolean isLinked
     */
    public boolean isLinked() {
        return service.isLinked();
    }

    /**
     * Sets the repeat setting for the player.
     *
     * @param repeat boolean for repeat value.
     */
    public void setRepeat(boolean repeat) {
        service.setRepeat(repeat);
    }

    /**
     * Gets the type of endpoint, such as sandboxed or production.
     * @return {@link AmazonConfig.EndpointType}
     */
    public AmazonConfig.EndpointType getEndpointType() {
        return service.getEndpointType();
    }

    /**
     * Sets the endpoint for the AmazonSDK.
     *
     * @param type  {@link AmazonConfig.EndpointType}.
     * @param endPoint the endpoint URL.
     */
    public void setEndpoint(AmazonConfig.EndpointType type, String endPoint) {
        // The type and the endpoint string are forwarded together; getEndpointType reads the type
        // back.
        service.setEndpoint(type, endPoint);
    }

    /**
     * Checks whether the Amazon service is subscribed.
     *
     * @return boolean isSubscribed
     */
    public boolean isSubscribed() {
        return service.isSubscribed();
    }

    /**
     * Checks whether the service is offline.
     *
     * @return boolean isOffline
     */
    public boolean isOffline() {
        return service.isOffline();
    }

    /**
     * Checks whether the service is in its trial period.
     *
     * @return boolean isTrialActive
     */
    public boolean isTrialActive() {
        return service.isTrialActive();
    }

    /**
     * Gets the suffix to append to a container's browse path; when there is none, the container's title is put in
     * the given reference.
     *
     * @param containerId the container's id.
     * @param title receives the container's title.
     * @return the suffix, empty when there is none.
     */
    public String getBrowsePathSuffix(String containerId, AtomicReference<String> title) {
        return service.getBrowsePathSuffix(containerId, title);
    }

    /**
     * Gets the playback options (whether shuffle is on) for a playable started by the user.
     *
     * @return whether to play shuffled.
     */
    public boolean getPlaybackOptions() {
        return service.getPlaybackOptions();
    }
}
