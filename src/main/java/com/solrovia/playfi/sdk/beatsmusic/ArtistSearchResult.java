/*
 * Artist search hit that adds no fields; it only prefixes the base toString text.
 */
package com.solrovia.playfi.sdk.beatsmusic;

public class ArtistSearchResult extends SearchResult {

    public String toString(){
        return "BeatsMusicArtistSearchResult - " + super.toString();
    }
}
