/*
 * Serializable wrapper around an array of TrackInfo; the getter returns the stored array
 * reference, which is null until set.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.io.Serializable;

public class TrackInfoArray implements Serializable {

    private TrackInfo[] trackInfos;

    public TrackInfo[] getTrackInfos() {
        return trackInfos;
    }

    public void setTrackInfos(TrackInfo[] trackInfos) {
        this.trackInfos = trackInfos;
    }

}
