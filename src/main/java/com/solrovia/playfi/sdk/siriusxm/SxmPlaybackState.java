/*
 * Serializable bundle of the current channel response, its service token, the configuration
 * identifier and a token string, set and read through plain accessors with no validation. Every
 * non-null field value must itself be serializable for the state to be written with Java
 * serialization.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

public class SxmPlaybackState implements Serializable {

    private ResponseEnvelope channel;
    private ServiceToken trackInfo;
    private SiriusXmIdentifier config;
    private String token;

    public ResponseEnvelope getChannel() {
        return channel;
    }

    public ServiceToken getTrackInfo() {
        return trackInfo;
    }

    public void setChannel(ResponseEnvelope channel) {
        this.channel = channel;
    }

    public void setTrackInfo(ServiceToken trackInfo) {
        this.trackInfo = trackInfo;
    }

    public void setConfig(SiriusXmIdentifier config) {
        this.config = config;
    }

    public SiriusXmIdentifier getConfig() {
        return config;
    }

    public void setToken(String token){
        this.token = token;
    }

    public String getToken(){
        return token;
    }
}
