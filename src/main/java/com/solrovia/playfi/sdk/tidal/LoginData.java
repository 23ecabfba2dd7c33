package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

/**
 * This object represents response from login().
 */
@SuppressWarnings("WeakerAccess")
public class LoginData implements Serializable {
    /**
     * The user id reads 0 until setUserId runs. The session id and country code stay null until
     * they are set.
     */
    private long mUserId;
    private String mSessionId;
    private String mCountryCode;

    /** Returns user id of the logged in user. */
    public long getUserId() {
        return mUserId;
    }
    /** @exclude */
    public void setUserId(long userId) {
        mUserId = userId;
    }

    /** Returns session id for the user. */
    public String getSessionId() {
        return mSessionId;
    }
    /** @exclude */
    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    /** Returns country code for the logged in user. */
    public String getCountryCode() {
        return mCountryCode;
    }
    /** @exclude */
    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    /** @exclude */
    @Override
    public String toString() {
        return "LoginData{" +
                "mUserId=" + mUserId +
                ", mSessionId='" + mSessionId + '\'' +
                ", mCountryCode='" + mCountryCode + '\'' +
                '}';
    }
}
