package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * One person who took part in a track, with the role they had (e.g. "Composer").
 */
public class Contributor implements Serializable {
    private String mName;
    private String mRole;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getRole() {
        return mRole;
    }

    public void setRole(String role) {
        this.mRole = role;
    }

    @Override
    public String toString() {
        return "Contributor{mName='" + mName + "', mRole='" + mRole + "'}";
    }
}
