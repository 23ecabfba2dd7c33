package com.solrovia.playfi.sdk.local;

import android.content.Context;
import android.support.v4.util.Pair;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.controller.TrackInfo;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Public entry point for local media. It is a singleton whose methods forward to the
 * LocalMediaEngine without checks or changes. Argument ranges, null handling and empty results are
 * therefore whatever the engine does.
 */
public class LocalMediaFacade {

    /**
     * The media sources provided by this facade.
     */
    private List<MediaSource> playerSources = new ArrayList<>();

    /**
     * Taken from LocalMediaEngine.getInstance(), the same call LocalPlaybackManager uses for its
     * engine. Both classes work on whatever that call returns.
     */
    private LocalMediaEngine engine;

    /**
     * Private constructor to prevent instantiation.
     */
    private LocalMediaFacade() {
        // Neither this lookup nor filling the source list needs a Context, so building the facade
        // does not initialize the engine.
        engine = LocalMediaEngine.getInstance();
        playerSources.add(LocalMediaSource.getInstance());
    }

    /**
     * Gets the LocalMediaFacade singleton instance
     *
     * @return the singleton instance of the LocalMediaFacade
     */
    public static LocalMediaFacade getInstance() {
        // The holder loads on the first call, so the facade and its engine lookup are created
        // then, and only once.
        return FacadeHolder.INSTANCE;
    }

    /**
     * The media sources of local media, for the player's list of sources
     *
     * @return the list of {@link MediaSource} objects
     */
    public List<MediaSource> getSources() {
        return playerSources;
    }

    /**
     * Initializes all necessary data and functions using the given context
     *
     * @param context The Context object of the parent Activity
     */
    public void initialize(Context context) {
        // The facade keeps no Context of its own and only passes this one to the engine.
        this.engine.initialize(context);
    }

    /**
     * Resets internal data and variables to default values.
     */
    public void reset() {
        // Resets the engine only. The facade's source list is left as it is.
        engine.reset();
    }

    /**
     * Add a list of tracks to the playback queue and play the track relative to the queue
     *
     * @param trackList         - The list to add
     * @param currentTrackIndex the relative index to play after updating the playlist
     * @param zoneType          ZoneType object for the connected hardware player to send track as
     * @return the result of the operation
     */
    public PlayerTypes.PlayerResult playList(List<TrackInfo> trackList, int currentTrackIndex, ZoneType zoneType) {
        // The index refers to positions in trackList as passed. No bounds check happens here.
        return engine.playList(trackList, currentTrackIndex, zoneType);
    }

    /**
     * Set the position of the current playlist to start playing
     *
     * @param currentIndex the index to play relative to the current queue
     * @param zoneType     ZoneType object for the connected hardware player to send track as
     * @return the result of the operation
     */
    public PlayerTypes.PlayerResult playTrackAt(int currentIndex, ZoneType zoneType) {
        // currentIndex is used as given against the current queue. Nothing is clamped here.
        return engine.playTrackAt(currentIndex, zoneType);
    }

    /**
     * Start playback of local media
     *
     * @param randomMode - shuffle mode used for playback
     * @param zoneType   ZoneType object for the connected hardware player to send track as
     * @return the result of the operation
     */
    public boolean playLocalMedia(boolean randomMode, ZoneType zoneType) {
        // The source is always LOCAL_MEDIA, so callers cannot pick another source through this
        // method.
        return engine.playFromSource(PlayerTypes.Source.LOCAL_MEDIA, zoneType, randomMode);
    }

    /**
     * Returns the list of tracks in the current audio queue
     *
     * @return List of {@link TrackInfo} objects
     */
    public List<TrackInfo> getCurrentQueue() {
        return engine.getCurrentQueue();
    }

    /**
     * Get the number of items in the current queue
     *
     * @return int value.
     */
    public int getQueueLength() {
        return engine.getQueueLength();
    }

    /**
     * Add a track to the playback queue
     *
     * @param addTrackInfo - The TrackInfo object to add
     * @param zoneType     ZoneType object for the connected hardware player to send track as
     */
    public void addTrack(TrackInfo addTrackInfo, ZoneType zoneType) {
        engine.addTrack(addTrackInfo, zoneType);
    }

    /**
     * Remove the given track from the playback queue
     *
     * @param removeTrackInfo - the TrackInfo object to remove
     * @param zoneType        ZoneType object for the connected hardware player to send track as
     */
    public void removeTrack(TrackInfo removeTrackInfo, ZoneType zoneType) {
        engine.removeTrack(removeTrackInfo, zoneType);
    }

    /**
     * Insert a track into the playback queue at a given index
     *
     * @param insertTrackInfo TrackInfo object to insert
     * @param insertIndex     Index to insert track
     * @param zoneType        ZoneType object for the connected hardware player to send track as
     */
    public void insertTrack(TrackInfo insertTrackInfo, int insertIndex, ZoneType zoneType) {
        engine.insertTrack(insertTrackInfo, insertIndex, zoneType);
    }

    /**
     * Get the {@link TrackInfo} at the given position
     *
     * @param trackIndex index of the track
     * @param zoneType   ZoneType object for the connected hardware player to send track as
     * @return a {@link Pair} containing the requested {@link TrackInfo} and a Boolean flag
     */
    public Pair<TrackInfo, Boolean> getTrackAt(int trackIndex, ZoneType zoneType) {
        return engine.getTrackAt(trackIndex, zoneType);
    }

    /**
     * Update the shuffle or repeat mode
     *
     * @param setShuffle sets shuffle on if true
     * @param setRepeat  sets repeat on if true
     */
    public void setModes(boolean setShuffle, boolean setRepeat) {
        // Both modes are set on every call. To change only one, pass the current value of the
        // other, e.g. setModes(isShuffling(), true) turns repeat on and keeps shuffle as it is.
        engine.setModes(setShuffle, setRepeat);
    }

    /**
     * Is shuffle on or off?
     *
     * @return true if shuffle is active
     */
    public boolean isShuffling() {
        return engine.isShuffling();
    }

    /**
     * Is repeat on or off?
     *
     * @return true if the queue starts again after its last track
     */
    public boolean isRepeating() {
        return engine.isRepeating();
    }

    /**
     * Clear all tracks from the playback queue
     */
    public void clearQueue() {
        engine.clearQueue();
    }

    /**
     * Gets the current playback state of the Controller
     *
     * @return PlaybackController containing the current playback state of the Controller
     */
    public PlaybackController getPlaybackState() {
        return engine.getPlaybackState();

    }

    /**
     * Move a track from one point in the current queue to another
     *
     * @param startPosition - start index of the TrackInfo object to move
     * @param endPosition   - final index where to move the TrackInfo object
     */
    public void moveTrack(int startPosition, int endPosition) {
        // Both positions are passed unchecked. The engine decides what out-of-range indices do.
        engine.moveTrack(startPosition, endPosition);
    }

    /**
     * Sets or updates the given filterKey state.
     *
     * @param key   - Key to add or update
     * @param value - String to add to search filter
     */
    public void setFilter(String key, String value) {
        // getCurrentFilter returns the filter state as a single String, not as separate entries
        // for each key set here.
        engine.setFilter(key, value);
    }

    /**
     * Get the current list of search filters.
     *
     * @return the current search filters
     */
    public String getCurrentFilter() {
        return engine.getCurrentFilter();
    }

    /**
     * Get the current browse category
     *
     * @return The BrowseCategory object of the current navigator category
     */
    public BrowseCategory getCategory() {
        return engine.getCategory();
    }

    /**
     * Set the current navigator category
     *
     * @param currentCategory the BrowseCategory object to set the Controller to
     */
    public void setCategory(BrowseCategory currentCategory) {
        engine.setCategory(currentCategory);
    }

    /**
     * Get a list of all songs on the users device memory
     *
     * @param sortByName - passing true sorts list alphabetically
     * @return List of TrackInfo objects representing all songs
     */
    public ArrayList<TrackInfo> getSongs(boolean sortByName) {
        return engine.getSongs(sortByName);
    }

    /**
     * Get a list of all artists associated with the users local data
     *
     * @param sortByName - true sorts list alphabetically
     * @return List of TrackInfo objects representing artists
     */
    public ArrayList<TrackInfo> getArtists(boolean sortByName) {
        return engine.getArtists(sortByName);
    }

    /**
     * Returns a list of all albums on the users device memory
     *
     * @param sortByName - true sorts list alphabetically
     * @return List of TrackInfo objects representing albums
     */
    public ArrayList<TrackInfo> getAlbums(boolean sortByName) {
        return engine.getAlbums(sortByName);
    }

    /**
     * Returns a list of all genres available to local music on device memory
     *
     * @param sortByName - true sorts alphabetically
     * @return List of TrackInfo objects representing genres
     */
    public ArrayList<TrackInfo> getGenres(boolean sortByName) {
        return engine.getGenres(sortByName);
    }

    /**
     * Returns a list of all base level folders on local media file structure
     *
     * @param sortByName - true sorts alphabetically
     * @return List of TrackInfo objects representing folders
     */
    public ArrayList<TrackInfo> getFolders(boolean sortByName) {
        return engine.getFolders(sortByName);
    }

    /**
     * Returns a list of all files considered podcasts available to local media on file structure
     *
     * @param sortByName - true sorts alphabetically
     * @return List of TrackInfo objects representing podcasts
     */
    public ArrayList<TrackInfo> getPodcasts(boolean sortByName) {
        return engine.getPodcasts(sortByName);
    }

    /**
     * Get all available songs by the given artist
     *
     * @param artist String of artist to get songs
     * @return List of TrackInfo objects representing songs
     */
    public ArrayList<TrackInfo> getSongsByArtist(String artist) {
        return engine.getSongsByArtist(artist);
    }

    /**
     * Returns the song count for the given artist
     *
     * @param artist the name of the artist to get the song count for
     * @return the song count for the given artist
     */
    public int countSongsByArtist(String artist) {
        return engine.countSongsByArtist(artist);
    }

    /**
     * Retrieve the songs matching the given search key and filter
     *
     * @param key          String of filter key
     * @param filterToLoad String of filter to add to current list
     * @return List of TrackInfo objects representing songs
     */
    public ArrayList<TrackInfo> getSongsBySearchKey(String key, String filterToLoad) {
        // Takes a filter to load in addition to the key. countSongsBySearchKey takes only the key.
        return engine.getSongsBySearchKey(key, filterToLoad);
    }

    /**
     * Get all available songs by the given album
     *
     * @param album String of album to get songs
     * @return List of TrackInfo objects representing songs
     */
    public ArrayList<TrackInfo> getSongsByAlbum(String album) {
        return engine.getSongsByAlbum(album);
    }

    /**
     * Returns the song count for the given album
     *
     * @param album the name of the album to get the song count for
     * @return the song count for the given album
     */
    public int countSongsByAlbum(String album) {
        return engine.countSongsByAlbum(album);
    }

    /**
     * Return a list of songs for the given genre
     *
     * @param genre String of genre to get songs
     * @return List of TrackInfo objects representing songs
     */
    public ArrayList<TrackInfo> getSongsByGenre(String genre) {
        return engine.getSongsByGenre(genre);
    }

    /**
     * Returns the song count for the given genre
     *
     * @param genre the name of the genre to get the song count for
     * @return the song count for the given genre
     */
    public int countSongsByGenre(String genre) {
        return engine.countSongsByGenre(genre);
    }

    /**
     * Get a list of songs for the given folder
     *
     * @param folder String of folder path to get songs
     * @return List of TrackInfo objects representing songs
     */
    public ArrayList<TrackInfo> getSongsByFolder(String folder) {
        return engine.getSongsByFolder(folder);
    }

    /**
     * Returns the song count for the given folder
     *
     * @param folder the path of the folder to get the song count for
     * @return the song count for the given folder
     */
    public int countSongsByFolder(String folder) {
        return engine.countSongsByFolder(folder);
    }

    /**
     * Returns the song count of the tracks matching the search key and filters
     *
     * @param key String of filter key
     * @return the song count matching the search parameters
     */
    public int countSongsBySearchKey(String key) {
        return engine.countSongsBySearchKey(key);
    }

    /**
     * Get the list of {@link LocalPlaylist} objects
     *
     * @return the list of {@link LocalPlaylist} objects
     */
    public List<LocalPlaylist> getPlaylists() {
        // A LocalPlaylist's own track list stays empty until loadTracks runs on it.
        return engine.getPlaylists();
    }

    /**
     * Add the given {@link LocalPlaylist}
     *
     * @param playlist the playlist to add
     */
    public void addPlaylist(LocalPlaylist playlist) {
        engine.addPlaylist(playlist);
    }

    /**
     * Gets the track count of the given playlist
     *
     * @param playlist the playlist to count the tracks for
     * @return the number of tracks in the given playlist
     */
    public int countPlaylistTracks(LocalPlaylist playlist) {
        return engine.countPlaylistTracks(playlist);
    }

    /**
     * Add the given {@link TrackInfo} object to the given playlist
     *
     * @param playlist the playlist to add the tracks to
     * @param track    the track to add
     * @return the number of tracks that were added to the given playlist
     */
    public int addTrackToPlaylist(LocalPlaylist playlist, TrackInfo track) {
        return engine.addTrackToPlaylist(playlist, track);
    }

    /**
     * Add a list of {@link TrackInfo} objects to the given playlist
     *
     * @param playlist the playlist to add the tracks to
     * @param tracks   the list of tracks to add
     * @return the number of tracks that were added to the given playlist
     */
    public int addTracksToPlaylist(LocalPlaylist playlist, List<TrackInfo> tracks) {
        return engine.addTracksToPlaylist(playlist, tracks);
    }

    /**
     * Remove the given {@link TrackInfo} from the given playlist
     *
     * @param playlist the playlist to remove the track from
     * @param track    the track to remove
     * @return the number of tracks that were removed from the given playlist
     */
    public int removeTrackFromPlaylist(LocalPlaylist playlist, TrackInfo track) {
        return engine.removeTrackFromPlaylist(playlist, track);
    }

    /**
     * Move the given track from the given start to end position in the given playlist
     *
     * @param playlist the playlist to move the track in
     * @param startPos the start position
     * @param endPos   the end position
     * @return <i>true</i> if the move succeeded, <i>false</i> otherwise
     */
    public boolean movePlaylistTrack(LocalPlaylist playlist, int startPos, int endPos) {
        // startPos and endPos are positions within the playlist. They are separate from the queue
        // indices used by moveTrack.
        return engine.movePlaylistTrack(playlist, startPos, endPos);
    }

    /**
     * Get the playlist id of the playlist with the given name
     *
     * @param playlistName the name of the playlist to get the id for
     * @return the id of the playlist with the given name
     */
    public int getPlaylistIdByName(String playlistName) {
        // The id comes back as an int, while LocalPlaylist holds ids as long.
        return engine.getPlaylistIdByName(playlistName);
    }

    /**
     * Rename the given playlist to the new given name
     *
     * @param playlist the playlist to rename
     * @param newName  the new name of the playlist
     */
    public int renamePlaylist(LocalPlaylist playlist, String newName) {
        // The returned int is the engine's result, unchanged. The playlist object's stored name
        // changes only through its package-private setName.
        return engine.renamePlaylist(playlist, newName);
    }

    /**
     * Delete the given playlist
     *
     * @param playlist the playlist to delete
     * @return the number of playlists that were deleted
     */
    public int deletePlaylist(LocalPlaylist playlist) {
        return engine.deletePlaylist(playlist);
    }

    /**
     * Get the playlist tracks by the given playlist name
     *
     * @param name the name of the playlist to get tracks for
     * @return a List of {@link TrackInfo} objects for the given playlist
     */
    public List<TrackInfo> getPlaylistTracksByName(String name) {
        // Looks the playlist up by name rather than by id. The list comes from the engine, not
        // from a LocalPlaylist's loaded tracks.
        return engine.getPlaylistTracksByName(name);
    }

    /**
     * Get the albums that hold songs of the given artist
     *
     * @param artistId the id of the artist
     * @return List of TrackInfo objects representing albums
     */
    public ArrayList<TrackInfo> getAlbumsOfArtist(String artistId) {
        return engine.getAlbumsOfArtist(artistId);
    }

    /**
     * Returns the album count for the given artist
     *
     * @param artistId the id of the artist
     * @return the number of albums that hold songs of the artist
     */
    public int countArtistAlbums(String artistId) {
        return engine.countArtistAlbums(artistId);
    }

    /**
     * Loads the tracks of the given playlist into it (see {@link LocalPlaylist#getTracks()})
     *
     * @param playlist the playlist to load
     */
    public void loadPlaylistTracks(LocalPlaylist playlist) {
        engine.loadPlaylistTracks(playlist);
    }

    /**
     * Get the list name (genre name) of the tracks in the current queue
     *
     * @return the name of the list that the queue was started from
     */
    public String getCurrentGenreName() {
        return engine.getCurrentGenreName();
    }

    /**
     * Moves the tracks of the current queue from a playlist id to its new one
     *
     * @param oldId the playlist's previous id
     * @param newId the playlist's id now
     */
    public void renameNowPlayingPlaylist(String oldId, String newId) {
        engine.renameNowPlayingPlaylist(oldId, newId);
    }

    /**
     * Lazy initialization solution (Initialization on demand holder idiom)
     */
    private static class FacadeHolder {

        /**
         * The local media facade instance.
         */
        private static final LocalMediaFacade INSTANCE = new LocalMediaFacade();
    }
}
