package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

/**
 * The performer of a track, which Track prefers over the album's artist.
 */
public class Performer implements Serializable {
    private int mPerformerID;
    private String mName;

    public int getPerformerID() {
        return mPerformerID;
    }

    public void setPerformerID(int performerID) {
        mPerformerID = performerID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
