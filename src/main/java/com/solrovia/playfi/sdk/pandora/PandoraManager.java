package com.solrovia.playfi.sdk.pandora;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The external interface to communicate with PandoraLib.
 *
 * Its job is to pass calls from the player and the
 * rest of the application on to PandoraCore.
 */
public class PandoraManager {

    /**
     * All session state, such as the current track, station, zone and sort order, is read from the
     * core. This class forwards calls and keeps no copy of that state.
     */
    private final PandoraCore core;
    private final List<MediaSource> players = new ArrayList<>();


    /**
     * The private constructor for the Pandora Manager instance.
     */
    private PandoraManager() {

        //Register the Pandora playback policy.
        core = PandoraCore.getInstance();
        // players holds the policy describing what Pandora playback supports. It is filled once
        // here, and the holder ensures this constructor runs only once.
        players.add(PandoraPlaybackPolicy.getInstance());


    }

    /**
     * The internal class that encapsulates the singleton instance of the manager.
     *
     */
    private static class PandoraManagerHolder {
        /**
         * Created on the first getInstance call. Class initialisation makes this happen once, and
         * it takes the PandoraCore singleton at that moment.
         */
        private static final PandoraManager instance = new PandoraManager();
    }

    /**
     * Gets the singleton instance of the Pandora Manager
     *
     * @return The singleton instance for the Pandora Manager.
     */
    public static PandoraManager getInstance() {
        return PandoraManagerHolder.instance;
    }

    /**
     * Initializes the Pandora Manager.
     *
     * @param context Application Context
     * @return True if Pandora Manager is successfully Initialized, false otherwise.
     */
    public boolean initialize(Context context) {
        return core.initialize(context);
    }

    /**
     * Checks if Pandora credentials exist
     *
     * @return Returns true if Pandora credentials exist
     */
    public boolean isLoggedIn() { return core.isLoggedIn(); }

    /**
     * Checks if Pandora is reachable via the network
     *
     * @return Returns true if Pandora is reachable via the network
     */
    public boolean isOnline() { return core.isOnline(); }

    /**
     * Set Manager enabled status
     *
     * @param isEnabled true to enable else false
     */
    public void setEnabled(boolean isEnabled) {
        core.setEnabled(isEnabled);
    }

    /***
     * Authenticates with Pandora
     *
     * @throws PandoraException if authentication failed
     */
    public void authenticate() throws PandoraException {
        // Exceptions from the core are not caught in this class; they reach the caller unchanged,
        // here and in every other throwing method.
        core.authenticate();
    }

    /***
     * Login to Pandora
     *
     * @param username Username to log in with
     * @param password Password to log in with
     * @throws PandoraException if an error occurred on Pandora side
     */
    public void login(String username, String password) throws PandoraException {
        core.login(username, password);
    }

    /***
     * Log out from Pandora
     *
     * @throws PandoraException if an error occurred on Pandora side
     */
    public void logout() throws PandoraException {
        core.logout();
    }

    /**
     * Returns the currently stored Pandora authToken
     *
     * @return The Pandora authToken
     */
    public String getAuthToken() {
        return core.getAuthToken();
    }

    /***
     * Returns the current logged-in user id for the session
     *
     * @return user id
     * @throws PandoraException - if userId can not be found
     */
    public String getUserId() throws PandoraException {
        return core.getUserId();
    }

    /**
     * Returns the PartnerId.
     *
     * @return the partnerId for logging into Pandora.
     */
    public String getPartnerId() {
        return core.getPartnerId();
    }

    /**
     * Returns a page of stations
     *
     * @param url Stations page url
     * @param musicToken Pandora music token used when sending thru 'Add Station'
     * @return Resultset that contains an array of 'page' number of stations
     * @throws PandoraException if an error occurred while getting stations
     */
    public PandoraStationResultSet getStationPage(String url, int musicToken) throws PandoraException {
        // Here the music token is an int, while fetchStations and addMusic take it as a String.
        return core.getStationPage(url,musicToken);
    }

    /**
     * Plays a station
     *
     * @param station Station to play
     * @param zoneType Which zone player will play on
     * @throws PandoraException if error occurred while playing
     */
    public PlayerResult play(PandoraStation station, ZoneType zoneType) throws PandoraException {
        // Unlike queue, this declares PandoraException.
        return core.play(station, zoneType);
    }

    /**
     * Deletes a station from the current user account.
     * @param station is the class reference to the Station to delete
     * @throws PandoraException when a response from Pandora was not valid for any reason
     */
    public void deleteStation(PandoraStation station) throws PandoraException {
        core.deleteStation(station);
    }

    /**
     * Re-names a station.
     *
     * @param station  is the class reference to the Station to rename
     * @param name is the name to set the station to
     * @throws PandoraException when a response from Pandora was not valid for any reason
     */
    public void renameStation(PandoraStation station, String name) throws PandoraException {
        core.renameStation(station, name);
    }

    /**
     * Adds music to a station.
     *
     * @param stationToken is the station token to add the music to
     * @param musicToken   is the token representing the music to add
     * @throws PandoraException - if error occurs with request, see message to determine why the failure occurred
     */
    public void addMusic(String stationToken, String musicToken) throws PandoraException {
        core.addMusic(stationToken, musicToken);
    }

    /**
     * Returns the rating of the current track.
     *
     * @return the rating or null if a rating does not exist for the track.
     */
    public Rating getRating() {
        return core.getRating();
    }

    /**
     * Rates the currently playing song if there is one.
     *
     * @param rating that represents the user's feedback
     * @throws PandoraException throws a PandoraException if there is an issue with rating the song.
     */
    public void setRating(Rating rating) throws PandoraException {
        core.setRating(rating);
    }

    /**
     * Returns true if the current track is playable false otherwise. This will return false if there 
     * is no track in session.
     *
     *
     * @return true if playable.
     */
    public boolean isCurrentTrackPlayable() {
        // The track is read once, so the null check and isPlayable use the same object. When no
        // track is in session, the result is false.
        PandoraTrack current = core.getCurrentTrack();
        if(current != null) {
            return current.isPlayable();
        } else {
            return false;
        }
    }

    /**
     * Fetches stations from Pandora
     *
     * @param stationId         Token of station to fetch
     * @param sortAlphabetically True if sorted alphabetically, false if sorted my most recently played order
     * @param musicToken        Pandora music token to use
     * @return Resultset that contains all the stations
     * @throws PandoraException if an error occurred while fetching stations
     */
    public PandoraStationResultSet fetchStations(String stationId, boolean sortAlphabetically, String musicToken) throws PandoraException {
        // true selects alphabetical order, and false selects most recently played, matching the
        // two SortOrder values.
        return core.fetchStations(stationId, sortAlphabetically, musicToken);
    }

    /**
     * Returns the sort order of the station list.
     * @return the sort order used to fetch the station list.
     */
    public SortOrder getSortOrder() {
        return core.getSortOrder();
    }

    /**
     * Sets the StationSorting order for Pandora
     * @param sortOrder SortOrder
     */
    public void setSortOrder(SortOrder sortOrder) {
        core.setSortOrder(sortOrder);
    }

    /**
     * Sets the station for the current session.
     *
     * @param stationToken Current session station.
     * @throws PandoraException When the station could not fetch tracks or failed to find by token
     */
    public void selectStation(String stationToken) throws PandoraException {
        core.selectStation(stationToken);
    }

    /**
     * Resets the Pandora manager to its factory reset state.
     * @throws PandoraException - thrown when an error occurs while resetting
     */
    public void reset() throws PandoraException {
        core.reset();
    }

    /**
     * Returns true if the current track is playable false otherwise. This will return false if there
     * is no track in session.
     *
     * @return true if playable.
     */
    public boolean hasPlayableTrack() {
        // Same rule as isCurrentTrackPlayable: false when there is no current track.
        PandoraTrack current = core.getCurrentTrack();
        return current != null ? current.isPlayable() : false;
    }

    /**
     * @return Returns the current zone.
     */
    public ZoneType getZone() { return core.getZone(); }

    /**
     * @return Returns the zone an error of Pandora is shown for: the current zone, else the selected one.
     */
    public ZoneType getErrorSource() {
        return core.getZone() != null ? core.getZone() : PlayFiController.getInstance().getSelectedZone();
    }

    /**
     * @return Returns true when nobody used Pandora for the listening timeout and playback waits for the user.
     */
    public boolean isPlaybackTimedOut() {
        return core.isPlaybackTimedOut();
    }

    /**
     * @return The policy describing what Pandora playback supports, for the player.
     */
    public List<MediaSource> getSources() {
        return players;
    }

    /**
     * Fetches the Station list from API.
     *
     * @return the list of stations for user.
     * @throws PandoraException if an error occurred
     */
    public PandoraStationResultSet getStationList() throws PandoraException {
        // This overload declares PandoraException, while the overload taking a station token
        // declares no checked exception.
        return core.getStationList();
    }

    /**
     * Fetches the Station list from API.
     *
     * @param stationToken currently playing, the current station token to pass into list for quick mix.
     *
     * @return the list of stations for user.
     */
    public PandoraStationResultSet getStationList(String stationToken) {
        return core.getStationList(stationToken);
    }

    /**
     * Fetches history from Pandora
     *
     * @return List of the tracks in history
     * @throws PandoraException if an error occurred while fetching history
     */

    public PandoraHistory getHistory() throws PandoraException {
        return core.getHistory();
    }

    /**
     * Returns the currently playing pandora session track.  May be null
     * @return track details
     */
    public PandoraTrack getCurrentTrack() {
        // May be null when no track is in session, so callers must check before use.
        return core.getCurrentTrack();
    }

    /**
     * Gets the current station
     *
     * @return Pandora Station
     */
    public PandoraStation getCurrentStation() {
        return core.getCurrentStation();
    }

    /**
     * Returns the currently playing session station token used to play a station, or load most recent
     * @return session token
     */
    public String getStationToken() {
        return core.getStationToken();
    }


    /**
     * Release any media resource currently used
     */
    public void release() {
        core.release();
    }

    /**
     * @return  Returns the current streaming position.
     */
    public long getPosition() {
        return core.getPosition();
    }

    /**
     * Stops the playback of the current station.
     */
    public void stop() {
        core.stop();
    }

    /**
     * @return returns true if the state is playing, false otherwise.
     */
    public boolean isPlaying() {
        return core.isPlaying();
    }

    /**
     * @return True if the current track can be skipped.
     */
    public boolean canSkip() {
        return core.canSkip();
    }

    /**
     * Mute/unmute the speaker.
     *
     * @param isMuted True to mute, false to unmute.
     */
    public void setMuted(boolean isMuted) {
        core.setMuted(isMuted);
    }

    /**
     * Sets the Pandora listener on the Pandora Manager
     *
     * @param listener The Pandora Listener which will handle the events from the Pandora Listener.
     */
    public void setListener(PandoraListener listener) {
        // The listener is handed straight to the core; this class keeps no reference to it.
        core.setListener(listener);
    }

    /**
     * Queues a station for playback
     *
     * @param station Station to play
     * @param zoneType Which zone player will play on
     */
    public PlayerResult queue(PandoraStation station, ZoneType zoneType) {
        // Declares no checked exception, unlike play.
        return core.queue(station, zoneType);
    }
    /**
     * Closing the Pandora Manager class
     */
    public void disconnect() {
        // The core reference is final, so after disconnect or destroy, later calls on this
        // singleton still reach the same core.
        core.disconnect();

    }
    /**
     * Destroys the Pandora Manager.
     */
    public void destroy() {
        core.destroy();
    }
}
