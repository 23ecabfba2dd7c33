/*
 * Adds a BeatsMusicAlbum to a search hit; toString prefixes the base text and leaves the album
 * out.
 */
package com.solrovia.playfi.sdk.beatsmusic;

public class AlbumSearchResult extends SearchResult {

    private BeatsMusicAlbum album;

    public String toString(){
        return "BeatsMusicAlbumSearchResult - " + super.toString();
    }

    public BeatsMusicAlbum getAlbum() {
        return album;
    }

    public void setAlbum(BeatsMusicAlbum album) {
        this.album = album;
    }
}
