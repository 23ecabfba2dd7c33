/*
 * Pairs a UserDetails profile with an authentication token string returned by a login. Both fields
 * are set through plain setters and read back without checks or conversion.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class UserLogin implements Serializable {
    private UserDetails mUserDetails;
    /**
     * Holds any string the setter receives; this class does not parse it or check when it expires.
     */
    private String mUserAuthenticationToken;

    public UserDetails getUserDetails() {
        return mUserDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        mUserDetails = userDetails;
    }

    public String getUserAuthenticationToken() {
        return mUserAuthenticationToken;
    }

    public void setUserAuthenticationToken(String userAuthenticationToken) {
        mUserAuthenticationToken = userAuthenticationToken;
    }

    @Override
    public String toString() {
        return "UserLogin{" +
                "mUserDetails=" + mUserDetails +
                ", mUserAuthenticationToken='" + mUserAuthenticationToken + '\'' +
                '}';
    }
}
