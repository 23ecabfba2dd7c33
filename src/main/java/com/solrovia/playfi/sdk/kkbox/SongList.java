/*
 * Serializable result holding a song array and a count, both set by package code; the count is
 * stored separately, not taken from the array length.
 */
package com.solrovia.playfi.sdk.kkbox;

import java.io.Serializable;

public class SongList implements Serializable {
    private int count;
    private Song[] songs;

    public SongList() {
    }

    public Song[] getSongs() {
        return songs;
    }

    void setSongs(Song[] songs) {
        this.songs = songs;
    }

    void setCount(int count) {
        this.count = count;
    }
}
