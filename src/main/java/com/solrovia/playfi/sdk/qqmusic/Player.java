/*
 * Holds a page of songs with two counts kept as strings: the size of the whole list and the count
 * for this page. Its accessors come in alias pairs. getTracks and getItems return the same array,
 * getTotalNum and getTotalCount share songSum, and getCurrentNum and getPageToken share
 * songCurrentNum. A write through either name shows through the other.
 */
package com.solrovia.playfi.sdk.qqmusic;

import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

import java.io.Serializable;
import java.util.Arrays;

public class Player implements Serializable {

    private Track[] songs;
    private String songSum;
    private String songCurrentNum;

    public Track[] getTracks() {
        return songs;
    }

    public void setTracks(Track[] songs) {
        this.songs = songs;
    }

    /** The tracks, as the singer page reads them. */
    public Track[] getItems() {
        return songs;
    }

    /** The number of songs of the whole list. */
    public String getTotalNum() {
        return songSum;
    }

    public void setTotalNum(String songSum) {
        this.songSum = songSum;
    }

    public String getTotalCount() {
        return songSum;
    }

    public void setTotalCount(String songSum) {
        this.songSum = songSum;
    }

    /** The number of songs of this page. */
    public String getCurrentNum() {
        return songCurrentNum;
    }

    public void setCurrentNum(String songCurrentNum) {
        this.songCurrentNum = songCurrentNum;
    }

    /**
     * Reads the same field as getCurrentNum, so setPageToken also overwrites the page count.
     */
    public String getPageToken() {
        return songCurrentNum;
    }

    public void setPageToken(String songCurrentNum) {
        this.songCurrentNum = songCurrentNum;
    }

    /** The media type its tracks play as. */
    public MediaType getType() {
        // A fixed constant, whatever the tracks hold.
        return MediaType.QQMUSIC_MEDIA;
    }

    @Override
    public String toString() {
        return "ArtistsSongsInfoResultSet{"
                + ", mSongSum=" + songSum
                + ", mSongCurrentNum=" + songCurrentNum
                + ", mArtistsSongsInfo=" + Arrays.toString(songs)
                + "}";
    }
}
