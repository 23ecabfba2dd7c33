/*
 * Serializable track record held in Playlist2.songs; getters cover id, name, artist display name,
 * release date and the streamable flag, while toString prints all eleven fields.
 */
package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

public class Song implements Serializable{

    private String id;
    private String name;
    /**
     * releaseDate is kept as a String and returned as stored, with no parsing here.
     */
    private String releaseDate;
    private String artistDisplayName;
    private int discNumber;
    private int duration;
    private int trackPosition;
    private int popularity;
    private boolean parentalAdvised;
    private boolean editedVersion;
    private boolean streamable;

    public String getId() {
        return id;
    }

    public String getName(){
        return name;
    }

    /**
     * Unset ints print as 0 and unset Strings as null; disc number, duration, track position,
     * popularity and the parental and edited flags are read only here.
     */
    public String toString() {
        return "Song Name [" + name
                + "] Id [" + id
                + "] Release Date [" + releaseDate
                + "] Artist Display Name [" + artistDisplayName
                + "] Disc Number [" + discNumber
                + "] Duration [" + duration
                + "] Track Position [" + trackPosition
                + "] Popularity [" + popularity
                + "] Parental Advised [" + parentalAdvised
                + "] Edited Version [" + editedVersion
                + "] Streamable [" + streamable + "]";
    }

    public boolean isStreamable(){
        return this.streamable;
    }

    public String getArtistDisplayName(){
        return this.artistDisplayName;
    }

    public String getReleaseDate(){
        return this.releaseDate;
    }
}
