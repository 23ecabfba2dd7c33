package com.solrovia.playfi.sdk.deezer;

import java.io.Serializable;

/**
 * A text the user searched the catalogue for.
 */
public class DeezerSearchTerm implements Serializable {

    private final String term;

    DeezerSearchTerm(String term) {
        this.term = term;
    }

    public String getTerm() {
        return term;
    }
}
