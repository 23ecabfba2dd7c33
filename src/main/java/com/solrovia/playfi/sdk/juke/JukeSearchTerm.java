package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * A search term the user ran, with the type of the match chosen for it (artist, album, track, playlist), if any.
 */
public class JukeSearchTerm implements Serializable {
    private String mSearchTerm;
    private String mSearchType;

    public String getSearchTerm() { return mSearchTerm; }
    public void setSearchTerm(String searchTerm) { this.mSearchTerm = searchTerm; }

    public String getSearchType() { return mSearchType; }
    public void setSearchType(String searchType) { this.mSearchType = searchType; }
}
