package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * Serializable holder for one artist: id, name and the id of the artist's picture (may be null).
 */
public class Artist implements Serializable {
    private long mId;
    private String mName;
    private String mPicture;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPicture() {
        return mPicture;
    }

    public void setPicture(String picture) {
        this.mPicture = picture;
    }

    @Override
    public String toString() {
        return "Artist{mId=" + mId + ", mName='" + mName + "', mPicture='" + mPicture + "'}";
    }
}
