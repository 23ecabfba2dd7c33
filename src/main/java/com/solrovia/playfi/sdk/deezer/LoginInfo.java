/*
 * Holds the result of a login as an access token and an expiry number, both mutable through
 * setters.
 */
package com.solrovia.playfi.sdk.deezer;

import java.io.Serializable;

public class LoginInfo implements Serializable {

    private String mAccessToken;

    private long mExpire;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public long getExpire() {
        return mExpire;
    }

    public void setExpire(long expire) {
        mExpire = expire;
    }

    /**
     * Lists both fields with the token as stored, e.g. LoginInfo{mAccessToken='abc',
     * mExpire=3600}.
     */
    @Override
    public String toString() {
        return "LoginInfo{" +
                "mAccessToken='" + mAccessToken + '\'' +
                ", mExpire=" + mExpire +
                '}';
    }
}
