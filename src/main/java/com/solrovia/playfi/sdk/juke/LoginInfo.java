package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Holder class for JUKE login: the session of the signed-in user and the user's account.
 */
public class LoginInfo implements Serializable {
    private String mSessionId;
    private String mAccountId;

    public String getSessionId() { return mSessionId; }
    public void setSessionId(String sessionId) { this.mSessionId = sessionId; }

    public String getAccountId() { return mAccountId; }
    public void setAccountId(String accountId) { this.mAccountId = accountId; }
}
