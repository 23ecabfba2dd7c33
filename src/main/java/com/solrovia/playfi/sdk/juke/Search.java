package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Holder class for JUKE search match: a name that matches the query, and its type (artist, album, track, playlist).
 */
public class Search implements Serializable {
    private String mName;
    private String mType;

    public String getName() { return mName; }
    public void setName(String name) { this.mName = name; }

    public String getType() { return mType; }
    public void setType(String type) { this.mType = type; }

    @Override
    public String toString() {
        return "Search{mName='" + mName + "', mType='" + mType + "'}";
    }
}
