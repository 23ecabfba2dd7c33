/*
 * Serializable client description holding a long id, a name and two offline-authorization flags,
 * each set and read through plain accessors. toString prints all four fields.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class Client implements Serializable {
    private long mId;
    private String mName;
    /**
     * Both flags are primitive booleans that read as false until set. mbAuthorizedForOfflineDate
     * holds a boolean, not a date value.
     */
    private boolean mbAuthorizedForOffline;
    private boolean mbAuthorizedForOfflineDate;

    /**
     * The id is a primitive long, so an unset id reads as 0.
     */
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

    public boolean isAuthorizedForOffline() {
        return mbAuthorizedForOffline;
    }

    public void setAuthorizedForOffline(boolean authorizedForOffline) {
        this.mbAuthorizedForOffline = authorizedForOffline;
    }

    public boolean isAuthorizedForOfflineDate() {
        return mbAuthorizedForOfflineDate;
    }

    public void setAuthorizedForOfflineDate(boolean authorizedForOfflineDate) {
        this.mbAuthorizedForOfflineDate = authorizedForOfflineDate;
    }

    /**
     * Quotes the name, so a missing name prints as 'null'; on a fresh object the id prints as 0
     * and both flags as false.
     */
    @Override
    public String toString() {
        return "Client{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mbAuthorizedForOffline=" + mbAuthorizedForOffline +
                ", mbAuthorizedForOfflineDate=" + mbAuthorizedForOfflineDate +
                '}';
    }
}
