package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

/**
 * <p>Result set for Beats Music songs.</p>
 *
 */
public class BeatsMusicSongResultSet implements Serializable
{

    /**
     * Package-private, so code in this package can fill these directly without the setters.
     */
    Song[] songs;
    int totalResults;
    int offset;


    /**
     * Returns the songs in the result set.
     *
     * @return Songs in the result set.
     */
    public Song[] getSongs() {
        // Returns the stored array itself, so changes to its elements show up in this result set.
        return songs;
    }

    /**
     * Returns the total results.
     *
     * @return Total results.
     */
    public int getTotalResults() {
        return totalResults;
    }

    /**
     * Returns the offset.
     *
     * @return The offset.
     */
    public int getOffset() {
        return offset;
    }


    @Override
    public String toString() {

        // Null songs print as "[]"; otherwise each entry, null ones included, is followed by a
        // newline, e.g. two songs give "[a\nb\n]".
        String songsString = new String();
        if (songs != null) {
            for (Song s : songs) {
                songsString += s + "\n";
            }
        }
        return "BeatsMusicSongResultSet [" + songsString + "]" +
                " Total Results [" + totalResults + "]" + " Offset [" + offset + "]";
    }

    /**
     * Sets the songs.
     *
     * @param songs Songs to set.
     */
    public void setSongs(Song[] songs) {
        this.songs = songs;
    }

    /**
     * Sets the total results.
     *
     * @param totalResults Total results to set.
     */
    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    /**
     * Sets the offset.
     *
     * @param offset Offset to set.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }
}
