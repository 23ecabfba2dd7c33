/*
 * Pairs an OAuth uuid with a type string in a Serializable holder; Login keeps an array of these,
 * and toString prints both values in single quotes.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class OAuth implements Serializable {
    private String mOAuthUuid;
    private String mType;
    public String getOAuthUuid() {return mOAuthUuid;}
    public String getType() {return mType;}

    public void setOAuthUuid(String oAuthUuid) {this.mOAuthUuid = oAuthUuid;}

    public void setType(String type) {this.mType = type;}

    @Override
    public String toString() {
        return "OAuth{" +
                "mOAuthUuid='" + mOAuthUuid + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }
}
