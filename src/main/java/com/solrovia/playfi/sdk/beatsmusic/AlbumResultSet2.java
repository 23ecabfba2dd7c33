/*
 * Holds one page of album results: the albums array plus totalResults and offset, which are
 * separate ints that nothing here keeps in step with the array length.
 */
package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

public class AlbumResultSet2 implements Serializable{

    BeatsMusicAlbum[] albums;
    int totalResults;
    int offset;

    public BeatsMusicAlbum[] getAlbums() {
        return albums;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public int getOffset() {
        return offset;
    }

    public String toString(){
        String albumsString = new String();
        // A null array prints as empty; otherwise every album is followed by a newline, so albums
        // A and B give A, newline, B, newline, then the closing bracket and the totals.
        if(this.albums != null){
            for(BeatsMusicAlbum album : this.albums){
                albumsString += album + "\n";
            }
        }
        return "BeatsMusicAlbumResultSet ["
                + albumsString
                + "] Total Results [" + totalResults + "] Offset [" + offset + "]";
    }

    public void setAlbums(BeatsMusicAlbum albums[]) {
        this.albums = albums;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
