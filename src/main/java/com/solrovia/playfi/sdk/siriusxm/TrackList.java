/*
 * Serializable page of channel list entries paired with a cursor string.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrackList implements Serializable {

    private String cursor;
    private List<ChannelList> tracks;

    public List<ChannelList> getTracks() {
        // A null list is replaced by an empty ArrayList that is kept, so this getter never returns
        // null and additions persist.
        if (tracks == null) {
            tracks = new ArrayList<>();
        }

        return tracks;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setTracks(List<ChannelList> tracks) {
        this.tracks = tracks;
    }

}
