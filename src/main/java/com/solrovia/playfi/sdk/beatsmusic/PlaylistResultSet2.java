/*
 * Holds one page of Playlist2 results with totalResults and offset; getters return and setters
 * store the same array reference, so no copy separates caller and holder.
 */
package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

public class PlaylistResultSet2 implements Serializable{

    Playlist2[] playlists;
    int totalResults;
    int offset;

    public Playlist2[] getPlaylists() {
        return playlists;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public int getOffset() {
        return offset;
    }

    public String toString(){
        String playlistsString = new String();
        // Each playlist's own multi-line toString, songs included, is appended and then followed
        // by a newline; a null array prints as empty.
        if(this.playlists != null){
            for(Playlist2 playlist : this.playlists){
                playlistsString += playlist + "\n";
            }
        }
        return "BeatsMusicPlaylistResultSet ["
                + playlistsString
                + "] Total Results [" + totalResults + "] Offset [" + offset + "]";
    }

    public void setPlaylists(Playlist2 playlists[]) {
        this.playlists = playlists;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
