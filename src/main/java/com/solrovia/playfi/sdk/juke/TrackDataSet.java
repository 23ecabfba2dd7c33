/*
 * Groups an array of tracks with the set's links and an ETag as Serializable state. Arrays are
 * stored and returned by reference, each field is set on its own, and no count is kept.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class TrackDataSet implements Serializable {

    private Link[] mLinks;
    private Track[] mTracks;
    private String mETag;

    public Track[] getTracks() { return mTracks; }
    public void setTracks(Track[] tracks) { this.mTracks = tracks; }

    public Link[] getLinks() { return mLinks; }
    public void setLinks(Link[] links) { this.mLinks = links; }

    @Override
    public String toString() {
        // Arrays.toString prints a null array as null.
        return "TrackDataSet{" +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mTracks=" + Arrays.toString(mTracks) +
                ", mETag =" + mETag +
                '}';
    }

    public String getETag() { return mETag; }
    public void setETag(String eTag) { this.mETag = eTag; }
}
