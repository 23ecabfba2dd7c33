package com.solrovia.playfi.sdk.juke;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Juke service manager.
 * The JukeManager class is used to authenticate and retrieve data from the Juke service.
 * It delegates to the Juke session, which is set up with {@link JukeManager#initialize(Context)};
 * {@link #login(String, String)} logs in a user account.
 */
@SuppressWarnings("unused") // Public API
public class JukeManager {
    /**
     * Holds the track source and then the radio source, both added once in the constructor.
     */
    private final List<MediaSource> playerSources;
    private final JukeSession session;

    private static class SingletonHolder {
        private static final JukeManager instance = new JukeManager();
    }

    /**
     * Gets the singleton instance of Juke.
     *
     * @return the singleton instance of Juke
     */
    public static JukeManager getInstance() {
        return JukeManager.SingletonHolder.instance;
    }

    /**
     * The player sources of Juke: tracks and radio.
     */
    public List<MediaSource> getSources() {
        return playerSources;
    }

    /**
     * Private, so getInstance is the only way in. Creating the instance also obtains the session
     * singleton.
     */
    private JukeManager() {
        this.playerSources = new ArrayList<>();
        this.session = JukeSession.getInstance();
        playerSources.add(JukeTrackSource.getInstance());
        playerSources.add(JukeRadioSource.getInstance());
    }

    /**
     * Initializes the current service manager with the application context.
     *
     * @param context The application's Context.
     */
    public void initialize(Context context) throws JukeException {
        // Sets up the session that every other method here delegates to; JukeException from it is
        // passed on unchanged.
        session.initialize(context);
    }

    /**
     * Logs in to the Juke service using user credentials.
     *
     * @param userName The user's account name.
     * @param password The user's password.
     * @return LoginInfo
     */
    public LoginInfo login(String userName, String password) throws JukeException {
        return session.login(userName, password);
    }

    /**
     * Gets the account id if the user has logged in or null.
     *
     * @return Account Id Or null if user not logged in.
     */
    public String getAccountId() {
        return session.getAccountId();
    }

    /**
     * If user logged into the Juke server then returns valid Session ID, If user is not log-in then returns null.
     *
     * @return User Session Id or null
     */
    public String getSessionId() {
        return session.getSessionId();
    }

    /**
     * Gets the current track. Sometimes this may be null, if there has not been a track yet.
     *
     * @return The track, or null if there hasn't been one yet.
     */
    public Track getCurrentTrack() {
        return session.getCurrentTrack();
    }

    /**
     * Gets the current radio. Sometimes this may be null, if there has not been a radio yet.
     *
     * @return The radio, or null if there hasn't been one yet.
     */
    public Radio getCurrentRadio() {
        return session.getCurrentRadio();
    }

    /**
     * Forwards to session.reset with no argument checks.
     */
    public void reset() {
        session.reset();
    }

    /**
     * Initializes callback to receive asynchronous update on playback
     *
     * @param callback JukeCallback api class implemented by creator
     */
    public void setCallback(JukeCallback callback) {
        session.setCallback(callback);
    }

    //<editor-fold desc="Library">

    /**
     * Gets the root catalogs.
     *
     * @return The root catalogs.
     */
    public RootJuke getRootJuke() throws JukeException {
        return session.getRootJuke();
    }

    /**
     * Gets the root catalogs, refreshed.
     *
     * @return The root catalogs.
     */
    public RootJuke getRootJukeRefreshed() throws JukeException {
        return session.getRootJukeRefreshed();
    }

    /**
     * Gets all genre objects in one of your root catalogs.
     *
     * @param id The parent id.
     * @return A list of genre objects.
     */
    public GenreDataSet getGenres(String id) throws JukeException {
        return session.getGenres(id);
    }

    /**
     * Gets the specified artist object.
     *
     * @param id The artist id.
     * @return Artist object for the given id.
     */
    public Artist getArtist(String id) throws JukeException {
        return session.getArtist(id);
    }

    /**
     * Gets the specified album object.
     *
     * @param id The album id.
     * @return Album object for the given id.
     */
    public Album getAlbum(String id) throws JukeException {
        return session.getAlbum(id);
    }

    /**
     * Undocumented counterpart of getArtist; the genre id goes to the session unchanged.
     */
    public ArtistDataSet getArtists(String genreId) throws JukeException {
        return session.getArtists(genreId);
    }

    /**
     * Gets a list of albums by the specified artist.
     *
     * @param id The id of the artist.
     * @return An array of zero or more albums.
     */
    public AlbumDataSet getAlbums(String id) throws JukeException {
        return session.getAlbums(id);
    }

    /**
     * Search all artists by name.
     *
     * @param name   The name, or part of the name.
     * @param url    The search link.
     */
    public ArtistDataSet searchArtists(String name, String url) throws JukeException {
        return session.searchArtists(name, url);
    }

    /**
     * Search all albums by name.
     *
     * @param name   The name, or part of the name.
     * @param url    The search link.
     */
    public AlbumDataSet searchAlbums(String name, String url) throws JukeException {
        return session.searchAlbums(name, url);
    }

    /**
     * Search all tracks by name.
     *
     * @param name   The name, or part of the name.
     * @param url    The search link.
     */
    public TrackDataSet searchTracks(String name, String url) throws JukeException {
        return session.searchTracks(name, url);
    }

    /**
     * Search after anything.
     *
     * @param name   The name, or part of the name.
     * @param url    The search link.
     */
    public SearchDataSet search(String name, String url) throws JukeException {
        return session.search(name, url);
    }

    /**
     * Gets the tracks for the given id.
     *
     * @param id The id.
     */
    public TrackDataSet getTracks(String id) throws JukeException {
        // Always passes true as the second argument to session.getTracks.
        return session.getTracks(id, true);
    }

    /**
     * Gets a list of albums by the specified artist.
     *
     * @param id The id of the artist.
     * @return An array of zero or more albums.
     */
    public AlbumDataSet getArtistAlbums(String id) throws JukeException {
        return session.getArtistAlbums(id);
    }

    /**
     * Gets a list of playlists owned by the user.
     *
     * @param userId The user id.
     * @return An array of zero or more playlists.
     */
    public PlaylistDataSet getPlaylists(String userId) throws JukeException {
        return session.getPlaylists(userId);
    }

    /**
     * Gets the user's favourite tracks of an artist.
     *
     * @param id The artist's favourite tracks link.
     * @return The tracks.
     */
    public TrackDataSet getFavoriteTracksByArtist(String id) throws JukeException {
        return session.getFavoriteTracksByArtist(id);
    }

    /**
     * Gets a list of tracks for a playlist.
     *
     * @param id The playlist id.
     * @return The playlist tracks.
     */
    public TrackDataSet getPlaylistTracks(String id) throws JukeException {
        return session.getPlaylistTracks(id);
    }

    /**
     * Gets a list of albums for a specified genre.
     *
     * @param id The genre id.
     * @return An array of albums for the given genre.
     */
    public AlbumDataSet getAlbumsByGenre(String id) throws JukeException {
        return session.getAlbumsByGenre(id);
    }

    /**
     * Gets a list of playlists for a specified genre.
     *
     * @param id The genre id.
     * @return An array of playlists for the given genre.
     */
    public PlaylistDataSet getPlaylistsByGenre(String id) throws JukeException {
        return session.getPlaylistsByGenre(id);
    }

    /**
     * Get details for the specified genre.
     *
     * @param id The genre id.
     * @return More details about the genre.
     */
    public GenreDataSet getGenreDetails(String id) throws JukeException {
        return session.getGenreDetails(id);
    }

    /**
     * Gets a list of Radios for a specified category.
     *
     * @param id The category id.
     * @return An array of radios for the given category.
     */
    public RadioDataSet getRadios(String id) throws JukeException {
        return session.getRadios(id);
    }

    /**
     * Delegates to session.getRootJukeCached; getRootJuke and getRootJukeRefreshed are the other
     * two variants.
     */
    public RootJuke getRootJukeCached() throws JukeException {
        return session.getRootJukeCached();
    }

    /**
     * Takes an href rather than an id, passed through as given.
     */
    public PlaylistDataSet getPlaylistEntries(String href) throws JukeException {
        return session.getPlaylistEntries(href);
    }

    /**
     * Only useful within the scope of this jukeAPI.
     * Call this API with a href.
     *
     * @param id The artist href.
     * @return list of artists for the supplied href
     */
    public ArtistDataSet getArtistList(String id) throws JukeException {
        return session.getArtistList(id);
    }

    /**
     * Only useful within the scope of this jukeAPI.
     * Call this API with a href.
     *
     * @param id The album href.
     * @return list of albums for the supplied href
     */
    public AlbumDataSet getAlbumList(String id) throws JukeException {
        return session.getAlbumList(id);
    }

    /**
     * Only useful within the scope of this jukeAPI.
     * Call this API with a href.
     *
     * @param id The track href.
     * @return list of tracks for the supplied href
     */
    public TrackDataSet getTrackList(String id) throws JukeException {
        return session.getTrackList(id);
    }

    /**
     * Gets the discover results.
     *
     * @return The discover results.
     */
    public DiscoverResultSet getDiscover() throws JukeException {
        return session.getDiscover();
    }

    /**
     * Sets the discover results.
     */
    public void setDiscover(DiscoverResultSet discoverDataSet) {
        session.setDiscover(discoverDataSet);
    }
    //</editor-fold>

    // <editor-fold desc="Favorites">

    /**
     * Make the item at the favourite link a favorite.
     *
     * @param id The item's favourite link.
     * @return True if the item is a favorite.
     */
    public boolean addFavorite(String id) throws JukeException {
        return session.addFavorite(id);
    }

    /**
     * Remove the track id from the favorites.
     *
     * @param id The track id.
     * @return True if the track was removed.
     */
    public boolean removeFavorite(String id) throws JukeException {
        return session.removeFavorite(id);
    }

    /**
     * Check if a track is in the user's favourite tracks.
     *
     * @param listUrl The user's favourite tracks link.
     * @param itemUrl The track's favourite link.
     * @return True if the track is a favorite.
     */
    public boolean isTrackFavorite(String listUrl, String itemUrl) throws JukeException {
        return session.isTrackFavorite(listUrl, itemUrl);
    }

    public boolean isAlbumFavorite(String listUrl, String itemUrl) throws JukeException {
        return session.isAlbumFavorite(listUrl, itemUrl);
    }

    public boolean isPlaylistFavorite(String listUrl, String itemUrl) throws JukeException {
        return session.isPlaylistFavorite(listUrl, itemUrl);
    }

    //</editor-fold>

    //<editor-fold desc="Playlists">

    /**
     * Gets the playlists for the given id.
     *
     * @param id     The id.
     * @param userId The user id.
     * @return The playlists.
     */
    public PlaylistDataSet getPlaylist(String id, String userId) throws JukeException {
        return session.getPlaylist(id, userId);
    }

    /**
     * Get all entries (tracks) for the given playlist.
     *
     * @param id The playlist id.
     * @return An array of entries for the given playlist.
     */
    public EntryDataSet getEntries(String id) throws JukeException {
        return session.getEntries(id);
    }

    /**
     * Only useful within the scope of this jukeAPI.
     *
     * @param entryDataSet the EntryDataSet to get tracks from
     * @return list of tracks from an entry set
     */
    public TrackDataSet getTracksFromEntries(EntryDataSet entryDataSet) throws JukeException {
        return session.getTracksFromEntries(entryDataSet);
    }

    /**
     * A call to get a Next/Previous page of entries.
     * Only useful within the scope of this jukeAPI.
     *
     * @return next/previous page EntryDataSet for the previously searched query
     */
    public EntryDataSet getEntriesPage(String pageUrl) throws JukeException {
        return session.getEntriesPage(pageUrl);
    }

    /**
     * Add a track id to an existing playlist.
     *
     * @param id The Track ID.
     * @return True if the track was added.
     */
    public boolean addTrackToPlaylist(String playlistId, String id) throws JukeException {
        return session.addTrackToPlaylist(playlistId, id);
    }

    /**
     * Remove the track id from an existing playlist.
     *
     * @return True if the entry was removed.
     */
    public boolean removeTrackFromPlaylist(String playlistId, String trackId) throws JukeException {
        return session.removeTrackFromPlaylist(playlistId, trackId);
    }

    /**
     * Update the name of the given playlist to the specified name.
     *
     * @param id   The playlist id.
     * @param name The new name for the playlist.
     * @return True if the playlist name was updated.
     */
    public boolean setPlaylistName(String id, String name) throws JukeException {
        return session.setPlaylistName(id, name);
    }

    // </editor-fold>

    //<editor-fold desc="Playback Control">

    /**
     * Returns if the Juke manager is available for playback.
     *
     * @return boolean if Juke available
     */
    public boolean isAvailable() {
        return session.isAvailable();
    }

    /**
     * Gets if a Radio is playing.
     *
     * @return If a Radio is playing.
     */
    public boolean isRadioActive() {
        return session.isRadioActive();
    }

    /**
     * Gets the current queue.
     */
    public TrackDataSet getQueue() {
        return session.getQueue();
    }

    /**
     * Gets if media is playing.
     *
     * @return If media is playing
     */
    public boolean isPlaying() {
        return session.isPlaying();
    }

    /**
     * Gets the playback state for the PlayFi system, including a Juke playback session.
     *
     * @return the PlaybackController instance for the PlayFi system
     */
    public PlaybackController getPlaybackState() {
        return session.getPlaybackState();
    }

    /**
     * Stops playback.
     */
    public void stopPlayback() {
        session.stopPlayback();
    }

    /**
     * Sets the current tracks to play in shuffle
     */
    public void setShuffle(boolean turnOn) {
        session.setShuffle(turnOn);
    }

    /**
     * Formats a date of the service as the phone shows dates.
     *
     * @param date The date.
     * @return the formatted date, or the date as it is when it is no date
     */
    public String formatDate(String date) {
        return session.formatDate(date);
    }

    /**
     * Plays the specified tracks.
     *
     * @param tracks The tracks to play.
     * @param zoneId The zone to play in.
     * @return {@link PlayerResult}
     */
    public PlayerResult playTracks(List<Track> tracks, int startIndex, ZoneType zoneId, boolean shuffle) throws JukeException {
        // startIndex, zone and the shuffle flag are forwarded as they are; the session produces the
        // PlayerResult.
        return session.playTracks(tracks, startIndex, zoneId, shuffle);
    }

    /**
     * Plays the specified Radio.
     *
     * @param radio  The Radio to play.
     * @param zoneId The zone to play in.
     * @return {@link PlayerResult}
     */
    public PlayerResult playRadio(Radio radio, ZoneType zoneId)
            throws JukeException {
        return session.playRadio(radio, zoneId);
    }

    //</editor-fold>

    //<editor-fold desc="Utility Functions">

    /**
     * Helper method to build a URL.
     *
     * @param width    The image width.
     * @param height   The image height.
     * @param template The image link template.
     * @return The built url.
     */
    public String buildUrl(String width, String height, String template) {
        return session.buildUrl(width, height, template);
    }

    /**
     * Passes the content array and immediate flag to session.store unchanged.
     */
    public void store(Object[] content, boolean immediate) {
        session.store(content, immediate);
    }
    //</editor-fold>

    // <editor-fold desc="Search History">
    public void recordSearchTerm(String name, String type, String userId) {
        // Arguments keep the order name, type, userId expected by session.recordSearchTerm.
        session.recordSearchTerm(name, type, userId);
    }

    public String getLocalSearchType(String name, String userId) {
        return session.getLocalSearchType(name, userId);
    }

    /**
     * Forwards the user id; any null handling happens in the session.
     */
    public void removeSearchHistory(String userId) {
        session.removeSearchHistory(userId);
    }

    public List<JukeSearchTerm> getSearchHistory(String userId) {
        return session.getSearchHistory(userId);
    }
    // </editor-fold>

    // <editor-fold desc="Permissions">

    /**
     * Internal function
     */
    public String createPlaylist(String id, String name) throws JukeException {
        return session.createPlaylist(id, name);
    }

    /**
     * Internal function
     */
    public String addTrackToEntries(String id, String trackUrl) throws JukeException {
        return session.addTrackToEntries(id, trackUrl);
    }

    /**
     * Internal function
     */
    public boolean addAlbumToEntries(String id, String albumUrl) throws JukeException {
        return session.addAlbumToEntries(id, albumUrl);
    }

    /**
     * Internal function
     */
    public boolean addPlaylistToEntries(String id, String playlistUrl) throws JukeException {
        return session.addPlaylistToEntries(id, playlistUrl);
    }
    //</editor-fold>

    //<editor-fold desc="Miscellaneous">

    /**
     * Gets the current playing position for queue.
     *
     * @return the current playing position
     */
    public int getPosition() {
        return session.getPosition();
    }
    //</editor-fold>
}
