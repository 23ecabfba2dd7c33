/*
 * Serializable holder for one token string, with no validation; the token starts as null.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

@SuppressWarnings({"unused"})
public class ServiceToken implements Serializable {

    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

}
