/*
 * Serializable description of one track: id, title, explicit flag, media key, a nested channel
 * list entry and playback state. getServiceName and hasArtwork derive their results from the
 * playback state.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

public class TrackInfo implements Serializable {

    private String trackId;
    private String title;
    private SxmPlaybackState serviceInfo;
    private boolean explicit;
    private String mediaKey;
    private ChannelList track;

    public ChannelList getTrack() {
        return track;
    }

    public void setTrack(ChannelList track) {
        this.track = track;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getTitle() {
        return title;
    }

    public SxmPlaybackState getServiceInfo() {
        return serviceInfo;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setServiceInfo(SxmPlaybackState serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public String getServiceName() {
        // serviceInfo must be set before calling this; a null token yields the empty string.
        if (getServiceInfo().getToken() != null) {
            // replaceFirst treats its argument as a regular expression, so the dot matches any
            // character and the match can occur anywhere in the token. For example, test.abc and
            // testXabc both become abc, and only the first match is removed.
            return getServiceInfo().getToken().replaceFirst("test.", "");
        } else {
            return "";
        }
    }

    public boolean isExplicit() {
        return explicit;
    }

    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    public String getMediaKey() {
        return mediaKey;
    }

    public void setMediaKey(String mediaKey) {
        this.mediaKey = mediaKey;
    }

    /**
     * Checks whether this TrackInfo object contains artwork data
     * @return  True if artwork information is included. False otherwise.
     */
    public boolean hasArtwork() {
        // Checks each link from serviceInfo through channel and body down to the channel name, so
        // a null anywhere in that chain gives false instead of an exception. A present channel
        // name is the only thing tested.
        if (getServiceInfo() != null && getServiceInfo().getChannel() != null && getServiceInfo().getChannel().getBody() != null && getServiceInfo().getChannel().getBody().getChannelName() != null) {
            return true;
        } else {
            return false;
        }

    }

}
