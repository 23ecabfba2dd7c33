/*
 * Serializable error payload holding an int status, an int sub-status and a user-facing message,
 * with plain accessors and a toString that quotes the message. Inside this package the simple name
 * Error refers to this class, not to java.lang.Error.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class Error implements Serializable {
    /**
     * Both codes are primitive ints that read as 0 until set.
     */
    private int mStatus;
    private int mSubStatus;
    private String mUserMessage;

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getSubStatus() {
        return mSubStatus;
    }

    public void setSubStatus(int subStatus) {
        this.mSubStatus = subStatus;
    }

    public String getUserMessage() {
        return mUserMessage;
    }

    public void setUserMessage(String userMessage) {
        this.mUserMessage = userMessage;
    }

    /**
     * The message is quoted, so an unset message prints as 'null'; a fresh object prints mStatus=0
     * and mSubStatus=0.
     */
    @Override
    public String toString() {
        return "Error{" +
                "mStatus=" + mStatus +
                ", mSubStatus=" + mSubStatus +
                ", mUserMessage='" + mUserMessage + '\'' +
                '}';
    }
}
