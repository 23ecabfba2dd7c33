/*
 * Holds one page of artist results as an Artist2 array with totalResults and offset; the getters
 * and setters hand the same array reference in and out without copying.
 */
package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

public class ArtistResultSet2 implements Serializable{

    Artist2[] artists;
    int totalResults;
    int offset;

    public Artist2[] getArtists() {
        return artists;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public int getOffset() {
        return offset;
    }

    public String toString(){
        String artistsString = new String();
        // A null array prints as an empty list; each artist is followed by a newline, so the
        // closing bracket sits on its own line after the last one.
        if(this.artists != null){
            for(Artist2 artist : this.artists){
                artistsString += artist + "\n";
            }
        }
        return "BeatsMusicArtistResultSet ["
                + artistsString
                + "] Total Results [" + totalResults + "] Offset [" + offset + "]";
    }

    public void setArtists(Artist2 artists[]) {
        this.artists = artists;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
