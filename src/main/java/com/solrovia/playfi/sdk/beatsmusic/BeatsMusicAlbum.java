package com.solrovia.playfi.sdk.beatsmusic;

/**
 * <p>Music album details.</p>
 *
 */
public class BeatsMusicAlbum extends Recommendation
{
    /**
     * Only some fields have getters; parentAdvised, editedVersion, essential, canonical, rating,
     * popularity, albumFamilyId and coverUrl are readable only through toString.
     */
    private String id;
    private String name;
    private int duration;
    private boolean parentAdvised;
    private boolean editedVersion;
    private boolean streamable;
    private boolean essential;
    private boolean canonical;
    private int rating;
    private int popularity;

    private String artistName;

    private String labelName;

    private String albumFamilyId;

    private String releaseFormat;

    /**
     * Kept as a String with no parsing, so its format is whatever was stored.
     */
    private String releaseDate;

    private int totalCompanionAlbums;

    /**
     * trackCount and availableTrackCount are separate stored values; neither is computed from
     * songs.
     */
    private int trackCount;
    private int availableTrackCount;

    /**
     * May be null; toString treats null as zero songs.
     */
    private Song[] songs;

    private String coverUrl;

    private String summary;


    /**
     * Returns the album ID.
     *
     * @return Album ID.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the album name.
     *
     * @return Album name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the album summary.
     *
     * @return Album summary.
     */
    public String getSummary() {
        return summary;
    }

    /**
     * Gets the album duration.
     *
     * @return Album duration.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Gets the track count.
     *
     * @return Tracks total number.
     */
    public int getTrackCount() {
        return trackCount;
    }

    /**
     * Gets the available track count.
     *
     * @return Tracks number.
     */
    public int getAvailableTrackCount() {
        return availableTrackCount;
    }

    /**
     * Gets the artist name.
     *
     * @return Artist name.
     */
    public String getArtistName() {
        return artistName;
    }

    @Override
    public String toString() {

        String songsString = new String();
        if (songs != null) {
            for (Song i : songs) {
                songsString += i + "\n";
            }
        }

        // Actual Songs Number is songs.length, or 0 when songs is null, and can differ from Track
        // Count. For example, Track Count [12] can print beside Actual Songs Number [10] when
        // songs holds 10 entries.
        return "BeatsMusicAlbum" +
                " Name [" + name + "]" +
                " Id [" + id + "]" +
                " Duration [" + duration + "]" +
                " Parent Advised [" + parentAdvised + "]" +
                " Edited Version [" + editedVersion + "]" +
                " Streamable [" + streamable + "]" +
                " Essential [" + essential + "]" +
                " Canonical [" + canonical + "]" +
                " Rating [" + rating + "]" +
                " Popularity [" + popularity + "]" +
                " Artist Name [" + artistName + "]" +
                " Label Name [" + labelName + "]" +
                " Album Family Id [" + albumFamilyId + "]" +
                " Release Format [" + releaseFormat + "]" +
                " Release Date [" + releaseDate + "]" +
                " Total Companion Albums [" + totalCompanionAlbums + "]" +
                " Track Count [" + trackCount + "]" +
                " Cover Url [" + coverUrl + "]" +
                " Actual Songs Number [" + (songs != null ? songs.length : 0) + "]" +
                " Songs [" + songsString + "]" +
                " Summary [" + summary + "]";
    }

    /**
     * Gets value of the streamable flag.
     *
     * @return True if streamable, false if not streamable
     */
    public boolean isStreamable() {
        return streamable;
    }

    /**
     * Gets the label name.
     *
     * @return Label name.
     */
    public String getLabelName() {
        return labelName;
    }

    /**
     * Gets the release date.
     *
     * @return Release date.
     */
    public String getReleaseDate() {
        return releaseDate;
    }
}
