package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * The maker of a playlist: a user (id of the user) or the editors (id 0).
 */
public class Creator implements Serializable {
    private long mId;
    private String mName;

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

    @Override
    public String toString() {
        return "Creator{mId=" + mId + ", mName='" + mName + "'}";
    }
}
