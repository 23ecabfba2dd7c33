/*
 * Base search hit holding id, display name and a verified flag; the album, artist, genre and
 * playlist hits extend it and prefix its toString text.
 */
package com.solrovia.playfi.sdk.beatsmusic;

import java.io.Serializable;

public class SearchResult implements Serializable{

    private String id;
    private String displayName;
    private boolean verified;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String toString(){
        return "BeatsMusicSearchResult Display ["
                + displayName
                + "] Id [" + id
                + "] Verified [" + verified + "]";
    }

}
