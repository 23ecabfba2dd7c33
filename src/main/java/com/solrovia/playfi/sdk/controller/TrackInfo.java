package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;

/**
 * Contains song information for the current playing song.
 * <p/>
 * Use this class to get the Names and IDs of:
 * <ul>
 * <li>Genre</li>
 * <li>Artist</li>
 * <li>Album</li>
 * <li>Album Art URI</li>
 * <li>Song</li>
 * <li>Audio ID</li>
 * <li>Song URI</li>
 * </ul>
 * This class is also used to store information for a song in the current queue. It
 * will also be used to represent a Station.
 */
public class TrackInfo implements Serializable {

    /**
     * Keep this value fixed while the serialized form stays compatible, so that instances written
     * earlier can still be read back.
     */
    private static final long serialVersionUID = -8782786765674241251L;
    private String mGenreNameString;
    private String mGenreIdString;
    private String mArtistNameString;
    private String mArtistIdString;
    private String mAlbumNameString;
    private String mAlbumIdString;
    private String mSongAlbumArtURIString;
    private String mSongNameString;
    private String mStationNameString;
    private String mSongURIString;
    /**
     * Set to 1 by the single-song constructors and to the caller's count by the counting
     * constructor; the station constructors leave it at 0.
     */
    private int mNumberOfTracks;
    private String mFolderURIString;
    /**
     * Stays 0 unless the queue constructor or setTrackId sets it.
     */
    private long mTrackId;
    private long mAudioId;
    /**
     * Stays 0 unless the queue constructor sets it; there is no setter.
     */
    private int mPlayOrder;

    /**
     * Creates an empty track info object.
     */
    public TrackInfo() {
    }

    /**
     * Creates a track object representing a song. This constructs
     * sets the number of tracks to 1 for the track.
     */
    @SuppressWarnings("all")
    public TrackInfo(String genreName, String genreId, String artistName, String artistId, String albumName,
                     String albumId, String songAlbumArtURIString, long audioId, String songName, String songUri) {
        // Only the name, id, artwork and URI fields are set here; the station name, track id and
        // play order keep their defaults.
        mGenreNameString = genreName;
        mGenreIdString = genreId;

        mArtistNameString = artistName;
        mArtistIdString = artistId;

        mAlbumNameString = albumName;
        mAlbumIdString = albumId;

        mSongAlbumArtURIString = songAlbumArtURIString;

        mSongNameString = songName;
        mSongURIString = songUri;

        mAudioId = audioId;

        // Always only one track
        this.mNumberOfTracks = 1;
        // Must run after mSongURIString is assigned, because the folder is derived from it.
        setTheFolderURI();
    }

    /**
     * Creates a track object representing a song. This constructs sets the number of tracks
     * to 1 for the track. This creation also takes in cue track information.
     */
    @SuppressWarnings("all")
    public TrackInfo(String genreName, String genreId, String artistName, String artistId, String albumName,
                     String albumId, String songAlbumArtURIString, long audioId, String songName, String songUri,
                     long trackId, int playId) {
        mGenreNameString = genreName;
        mGenreIdString = genreId;

        mArtistNameString = artistName;
        mArtistIdString = artistId;

        mAlbumNameString = albumName;
        mAlbumIdString = albumId;

        mSongAlbumArtURIString = songAlbumArtURIString;

        mSongNameString = songName;
        mSongURIString = songUri;

        mAudioId = audioId;

        // Always only one track
        this.mNumberOfTracks = 1;
        // The folder is derived here, before the queue fields are set; it does not depend on them.
        setTheFolderURI();

        mTrackId = trackId;
        mPlayOrder = playId;
    }

    /**
     * Creates a track object representing a song with the given number of tracks.
     */
    public TrackInfo(String genreName, String genreId, String artistName, String artistId, String albumName,
                     String albumId, String songAlbumArtURIString, long audioId, String songName,
                     String songUri, int numOfTracks) {
        mGenreNameString = genreName;
        mGenreIdString = genreId;

        mArtistNameString = artistName;
        mArtistIdString = artistId;

        mAlbumNameString = albumName;
        mAlbumIdString = albumId;

        mSongAlbumArtURIString = songAlbumArtURIString;

        mSongNameString = songName;
        mSongURIString = songUri;

        mAudioId = audioId;

        // Taken as given, with no range check, so 0 or a negative count is stored unchanged.
        this.mNumberOfTracks = numOfTracks;
        setTheFolderURI();
    }

    /**
     * Creates a trackInfo object representing a broadcasted song.
     *
     * @param songURIString     The URI for the track that is being played
     * @param songNameString    The name of the track playing
     * @param artistNameString  The name of the artist for the song
     * @param albumNameString   The name of the album for the song
     * @param songAlbumArtURIString The URI string for the album artwork
     */
    public TrackInfo(String songURIString, String songNameString, String artistNameString,
                     String albumNameString, String songAlbumArtURIString) {
        // Delegates with a null station name, so getStationName returns null for these objects.
        this(songURIString, null, songNameString, artistNameString,
                albumNameString, songAlbumArtURIString);
    }

    /**
     * Creates a trackInfo object representing a broadcasted song.
     *
     * @param songURIString     The URI for the track that is being played
     * @param stationName       The station name if a station is playing
     * @param songNameString    The name of the track playing
     * @param artistNameString  The name of the artist for the song
     * @param albumNameString   The name of the album for the song
     * @param songAlbumArtURIString The URI string for the album artwork
     */
    public TrackInfo(String songURIString, String stationName, String songNameString, String artistNameString,
                     String albumNameString, String songAlbumArtURIString) {
        // Broadcast objects skip setTheFolderURI, so getFolderURI returns null even when the song
        // URI contains a '/'.
        mSongURIString = songURIString;
        mStationNameString = stationName;
        mSongNameString = songNameString;
        mArtistNameString = artistNameString;
        mAlbumNameString = albumNameString;
        mSongAlbumArtURIString = songAlbumArtURIString;
    }

    /**
     * Sets mFolderURIString to everything before the last '/' of the song URI, or leaves it
     * unchanged when there is none.
     */
    private void setTheFolderURI() {

        if (mSongURIString != null) {
            try {
                mFolderURIString = mSongURIString.substring(0, mSongURIString.lastIndexOf('/'));
            } catch (StringIndexOutOfBoundsException e) {
                // No '/' in the song URI: the folder URI stays unset.
            }
        }
    }

    /**
     * Sets the album ID of the album this track is coming from.
     *
     * @param albumId The album ID of the album this track is coming from.
     */
    public void setAlbumId(String albumId) {
        mAlbumIdString = albumId;
    }

    /**
     * Prints the track's information to Logger.
     */
    public void dump() {
        // Logs only the genre, artist, album, artwork and song fields, under the tag "temp";
        // station, counts and ids are not logged.
        Logger.info("temp", "genreName=" + mGenreNameString);
        Logger.info("temp", "mGenreIdString=" + mGenreIdString);

        Logger.info("temp", "mArtistNameString=" + mArtistNameString);
        Logger.info("temp", "mArtistIdString=" + mArtistIdString);

        Logger.info("temp", "mAlbumNameString=" + mAlbumNameString);
        Logger.info("temp", "mAlbumIdString=" + mAlbumIdString);

        Logger.info("temp", "mSongAlbumArtURIString=" + mSongAlbumArtURIString);

        Logger.info("temp", "mSongNameString=" + mSongNameString);
        Logger.info("temp", "mSongURIString=" + mSongURIString);

    }

    /**
     * Gets the string of the genre name.
     *
     * @return The name of the genre of the track currently playing.
     */
    public String getGenreName() {
        return mGenreNameString;
    }

    /**
     * Gets the string of the genre ID.
     *
     * @return The ID of the genre of the track currently playing.
     */
    public String getGenreId() {
        return mGenreIdString;
    }

    /**
     * Sets the string of the genre ID.
     *
     * @param genreId The ID for the genre of the track currently playing.
     */
    @Deprecated
    public void setGenreId(String genreId) {
        mGenreIdString = genreId;
    }

    /**
     * Gets the string of the artist name.
     *
     * @return The name of the artist of the track currently playing.
     */
    public String getArtistName() {
        return mArtistNameString;
    }

    /**
     * Gets the string of the artist ID.
     *
     * @return The ID of the artist of the track currently playing.
     */
    public String getArtistId() {
        return mArtistIdString;
    }

    /**
     * Gets the string of the album name.
     *
     * @return The name of the album of the track currently playing.
     */
    public String getAlbumName() {
        return mAlbumNameString;
    }

    /**
     * Gets the string of the album ID.
     *
     * @return The ID of the album of the track currently playing.
     */
    public String getAlbumId() {
        return mAlbumIdString;
    }

    /**
     * Gets the string of the artwork URI.
     *
     * @return The URI of the album artwork of the track currently playing.
     */
    public String getAlbumArtURI() {
        return mSongAlbumArtURIString;
    }

    /**
     * Sets the album art URI of the song.
     *
     * @param albumArtURIString The album art URI of the song.
     */
    public void setAlbumArtURI(String albumArtURIString) {
        mSongAlbumArtURIString = albumArtURIString;
    }

    /**
     * The name of the song currently playing.
     *
     * @return Returns a string containing the name of the song which is playing.
     */
    public String getSongName() {
        return mSongNameString;
    }

    /**
     * The name of the station currently playing.
     *
     * @return Returns a string containing the name of the station which is playing.
     */
    public String getStationName() {
        return mStationNameString;
    }

    /**
     * Gets the song URI for the track playing.
     *
     * @return The song URI of the track currently playing.
     */
    public String getSongURI() {
        return mSongURIString;
    }

    /**
     * Sets the song URI for the song.
     *
     * @param songURIString The song URI of the song
     */
    public void setSongURI(String songURIString) {
        // The folder URI is not recomputed here, so getFolderURI keeps the value derived from the
        // URI given at construction.
        mSongURIString = songURIString;
    }

    /**
     * Gets the number of tracks that are in the current playlist.
     *
     * @return The number of tracks current in the playlist
     */
    public int getNumberOfTracks() {
        return mNumberOfTracks;
    }

    /**
     * Gets the folder URI for the song playing.
     *
     * @return Returns a string representing the folder uri that belongs to the current song.
     */
    public String getFolderURI() {
        // Null when the song URI was null or had no '/', and always null for broadcast objects.
        return mFolderURIString;
    }

    /**
     * Sets the track's ID.
     *
     * @param trackId The track ID of the track set in the queue.
     */
    void setTrackId(long trackId) {
        mTrackId = trackId;
    }

    /**
     * Gets the track ID of the track set in the queue.
     *
     * @return Returns the Track ID of the song playing.
     */
    public long getTrackId() {
        return mTrackId;
    }

    /**
     * The audio's ID
     *
     * @return The audio ID of the track.
     */
    public long getAudioId() {
        return mAudioId;
    }

    /**
     * Gets the play ID of the track in the queue.
     *
     * @return The play ID of the track in the queue.
     */
    public int getPlayOrder() {
        return mPlayOrder;
    }

    /**
     * Returns the class name, song name, artist name, album name and song URI.
     *
     * @return The class name, song name, artist name, album name and song URI.
     */
    @Override
    public String toString() {
        // Null fields are printed as "null".
        return getClass().getName() + ", Song: " + mSongNameString + ", Artist: " + mArtistNameString + ", Album: " + mAlbumNameString + ", Song URI: " + mSongURIString;
    }

}
