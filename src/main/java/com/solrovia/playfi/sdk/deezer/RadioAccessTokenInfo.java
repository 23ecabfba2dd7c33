/*
 * Package-private holder of a radio access token and its expiry, the expiry kept as text.
 */
package com.solrovia.playfi.sdk.deezer;

class RadioAccessTokenInfo {

    private String access_token;

    private String expires;

    protected String getRadioAccessToken() {

        return access_token;
    }

    protected String getAccessExpires() {

        return expires;
    }
}
