/*
 * Carries one chunk of a track container as returned by the Amazon SDK: a title, the track
 * instances it holds, four track pointers, a rating flag and image data. Every field is set
 * through its own setter with no checks, so a freshly built object has null references and the
 * rating flag false. Because the class is Serializable, each referenced object must also be
 * serializable for the whole description to be written.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 *  An entity describing the current chunk, including information about the
 *  track instances within that chunk, track pointers to the first/last/prev/next
 *  positions, and image info if applicable.
 */
@SuppressWarnings("unused")
public class TrackContainerChunkDescription implements Serializable {
    private String mTitle;
    private TrackInstances mTrackInstances;
    /**
     * Each of the four pointers names a chunk and an index within it, so a target position may lie
     * in a chunk other than this one.
     */
    private TrackPointer mFirstTrackPointer;
    private TrackPointer mLastTrackPointer;
    private TrackPointer mNextTrackPointer;
    private TrackPointer mPrevTrackPointer;
    /**
     * Defaults to false, so a chunk permits no ratings unless the setter is called with true.
     */
    private boolean mbPermitsTrackRatings;
    /**
     * Image data may arrive as an ImageInfo, a plain URL, or both; the two are stored
     * independently and neither is derived from the other.
     */
    private ImageInfo mImageInfo;
    private String mImageUrl;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String mTitle) {
        this.mTitle = mTitle;
    }

    public TrackInstances getTrackInstances() {
        return mTrackInstances;
    }

    public void setTrackInstances(final TrackInstances mTrackInstances) {
        this.mTrackInstances = mTrackInstances;
    }

    public void setFirstTrackPointer(final TrackPointer mFirstTrackPointer) {
        this.mFirstTrackPointer = mFirstTrackPointer;
    }

    public TrackPointer getFirstTrackPointer() {
        return mFirstTrackPointer;
    }

    public void setLastTrackPointer(final TrackPointer mLastTrackPointer) {
        this.mLastTrackPointer = mLastTrackPointer;
    }

    public TrackPointer getLastTrackPointer() {
        return mLastTrackPointer;
    }

    public void setNextTrackPointer(final TrackPointer mNextTrackPointer) {
        this.mNextTrackPointer = mNextTrackPointer;
    }

    public TrackPointer getNextTrackPointer() {
        return mNextTrackPointer;
    }

    public void setPrevTrackPointer(final TrackPointer mPrevTrackPointer) {
        this.mPrevTrackPointer = mPrevTrackPointer;
    }

    public TrackPointer getPrevTrackPointer() {
        return mPrevTrackPointer;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public ImageInfo getImageInfo() {
        return mImageInfo;
    }

    public void setImageInfo(ImageInfo mImageInfo) {
        this.mImageInfo = mImageInfo;
    }

    public boolean isPermitsTrackRatings() {
        return mbPermitsTrackRatings;
    }

    public void setPermitsTrackRatings(boolean mbPermitsTrackRatings) {
        this.mbPermitsTrackRatings = mbPermitsTrackRatings;
    }

    @Override
    public String toString() {
        // Builds a one-line dump that nests the toString of the instances and pointers; the rating
        // flag is not part of the output.
        return "TrackContainerChunkDescription{" +
                "mTitle=" + mTitle + ", " +
                "mTrackInstances=" + mTrackInstances + ", " +
                "mFirstTrackPointer=" + mFirstTrackPointer + ", " +
                "mLastTrackPointer=" + mLastTrackPointer + ", " +
                "mNextTrackPointer=" + mNextTrackPointer + ", " +
                "mPrevTrackPointer=" + mPrevTrackPointer + ", " +
                "mImageInfo=" + mImageInfo + ", " +
                "mImageUrl=" + mImageUrl + '}';
    }
}
