/*
 * Serializable holder for one channel's ID, name, description and artwork, filled through setters
 * and read back through getters with no checks or conversion. A non-null artwork must itself be
 * serializable for the channel to be written with Java serialization.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

public class SxmChannel implements Serializable {

    private String channelId;
    private String description;
    private String channelName;
    private ChannelMetadata2 artwork;

    public String getChannelId() {
        return channelId;
    }

    public ChannelMetadata2 getArtwork() {
        return artwork;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getDescription() {
        return description;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setArtwork(ChannelMetadata2 artwork) {
        this.artwork = artwork;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
