package com.solrovia.playfi.sdk.beatsmusic;

/**
 * <p>Result to a search for albums.</p>
 *
 */
public class BeatsMusicAlbumSearchResult extends SearchResult
{

    @Override
    public String toString() {
        // Prefixes the parent text so album results stand apart from other SearchResult output.
        return "BeatsMusicAlbumSearchResult - " + super.toString();
    }
}
