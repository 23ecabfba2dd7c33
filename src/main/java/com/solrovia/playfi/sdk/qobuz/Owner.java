package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

/**
 * The owner of a playlist. Its id is compared with the signed-in user's id to tell own playlists
 * from others'.
 */
public class Owner implements Serializable {
    private int mId;
    private String mName;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
