/*
 * Serializable record of a session: a session id string, a long user id, a country code, int
 * channel and partner ids, and a Client object. Each field is set separately with no validation,
 * so numbers stay 0 and references null until set.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class Session implements Serializable {
    private String mSessionId;
    private long mUserId;
    private String mCountryCode;
    private int mChannelId;
    private int mPartnerId;
    private Client mClientInfo;

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        this.mUserId = userId;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public void setChannelId(int channelId) {
        this.mChannelId = channelId;
    }

    public int getPartnerId() {
        return mPartnerId;
    }

    public void setPartnerId(int partnerId) {
        this.mPartnerId = partnerId;
    }

    /**
     * getClient and setClient read and write mClientInfo.
     */
    public Client getClient() {
        return mClientInfo;
    }

    public void setClient(Client clientInfo) {
        this.mClientInfo = clientInfo;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes. The client is printed through its own toString, or
        // as null when unset.
        return "Session{" +
                "mSessionId='" + mSessionId + '\'' +
                ", mUserId=" + mUserId +
                ", mCountryCode='" + mCountryCode + '\'' +
                ", mChannelId=" + mChannelId +
                ", mPartnerId=" + mPartnerId +
                ", mClientInfo=" + mClientInfo +
                '}';
    }
}
