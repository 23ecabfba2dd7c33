/*
 * Playlist record that extends Recommendation so it can sit in a RecommendationResultSet; it
 * carries metadata and an optional Song array, with six getters and a toString that prints
 * everything, songs included.
 */
package com.solrovia.playfi.sdk.beatsmusic;

public class Playlist2 extends Recommendation{

    private String id;
    private String name;
    private String description;
    private int duration;
    /**
     * trackCount is stored, not derived from songs, so it can differ from the number of songs
     * actually held.
     */
    private int trackCount;
    private int totalSubscribers;
    private String userDisplayName;
    private boolean parentAdvised;
    private boolean hidden;
    private String coverUrl;
    private String access;
    private String genre;
    private String creatorName;
    private Song[] songs;
    private String summary;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public int getTotalSubscribers() {
        return totalSubscribers;
    }

    public String toString() {
        String songString = new String();
        // A null songs array gives an empty song list; each song is followed by a newline.
        if(this.songs != null){
            for(Song song : this.songs){
                songString += song + "\n";
            }
        }
        // Actual Songs Number counts the array, or 0 when it is null, beside the stored
        // trackCount: with trackCount 20 and two songs loaded it prints Track count [20] and
        // Actual Songs Number [2].
        return "PlayList Name [" + name
                + "] Id [" + id
                + "]" + " User Display Name [" + userDisplayName
                + "]" + " Track count [" +trackCount
                + "]" + " Total subscribers [" + totalSubscribers
                + "]" + " Parent Advised [" + parentAdvised
                + "]" + " Description [" + description
                + "]" + " Duration [" + duration
                + "]" + " Hidden [" + hidden
                + "]" + " Cover Url [" + coverUrl
                + "]" + " Access [" + access
                + "]" + " Genre [" + genre
                + "]" + " Creator Name [" + creatorName
                + "]" + " Actual Songs Number [" + (this.songs != null ? this.songs.length : 0)
                + "]" + " Songs [" + songString
                + "]" + " Summary [" + summary + "]";
    }
}
