package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds one genre's name and its links as plain mutable fields. Getters and setters pass values
 * through unchanged, and toString prints both, with "null" for an unset link array.
 */
public class Genre implements Serializable {

    private Link[] mLinks;

    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public Link[] getLinks() {
        return mLinks;
    }

    public void setLinks(Link[] mLinks) {
        this.mLinks = mLinks;
    }

    @Override
    public String toString() {
        return "Genre{" +
                "mLinks=" + Arrays.toString(mLinks) +
                ", mName='" + mName + '\'' +
                '}';
    }

}
