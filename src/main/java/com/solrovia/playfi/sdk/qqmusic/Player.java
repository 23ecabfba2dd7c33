package com.solrovia.playfi.sdk.qqmusic;

import java.io.Serializable;
import java.util.Arrays;

public class Player implements Serializable {

    private TrackInfo[] songs;
    /**
     * The total and current position are kept as text, so convert them before comparing or
     * counting.
     */
    private String songSum;
    private String songCurrentNum;

    /**
     * Hands out the stored array itself, not a copy.
     */
    public TrackInfo[] getSongs() {
        return songs;
    }

    public void setSongs(TrackInfo[] songs) {
        this.songs = songs;
    }

    public String getSongSum() {
        return songSum;
    }

    public void setSongSum(String songSum) {
        this.songSum = songSum;
    }

    public String getSongCurrentNum() {
        return songCurrentNum;
    }

    public void setSongCurrentNum(String songCurrentNum) {
        this.songCurrentNum = songCurrentNum;
    }

    @Override
    public String toString() {
        String str;
        str = "ArtistsSongsInfoResultSet{"
                + ", mSongSum=" + songSum
                + ", mSongCurrentNum=" + songCurrentNum
                + ", mArtistsSongsInfo=" + Arrays.toString(songs)
                + "}";
        return str;
    }
}
