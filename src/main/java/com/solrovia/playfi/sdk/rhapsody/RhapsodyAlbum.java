/*
 * Holds one album record as a serializable bean that builds on the shared id and name of its base
 * class. It adds an artist, a release value, a type item, tags, images and tracks. Every accessor
 * stores or returns the given reference as is, so arrays are shared with the caller and never
 * copied.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.util.Arrays;

public class RhapsodyAlbum extends RhapsodyItem {

    private static final long serialVersionUID = 18701718674060621L;

    private RhapsodyArtist mArtist;
    /**
     * Held as a long that defaults to zero until setReleased runs; toString prints it in quotes
     * like the string fields.
     */
    private long mReleased;
    /**
     * The album type is itself an item, so it carries its own id and name rather than a plain
     * string.
     */
    private RhapsodyItem mType;
    private String[] mTags;
    private RhapsodyImage[] mImages;
    private RhapsodyTrack[] mTracks;


    public RhapsodyArtist getArtist() {
        return mArtist;
    }

    public void setArtist(RhapsodyArtist mArtist) {
        this.mArtist = mArtist;
    }

    public long getReleased() {
        return mReleased;
    }

    public void setReleased(long mReleased) {
        this.mReleased = mReleased;
    }

    public RhapsodyItem getType() {
        return mType;
    }

    public void setType(RhapsodyItem mType) {
        this.mType = mType;
    }

    public String[] getTags() {
        return mTags;
    }

    public void setTags(String[] mTags) {
        this.mTags = mTags;
    }

    public RhapsodyImage[] getImages() {
        return mImages;
    }

    public void setImages(RhapsodyImage[] mImages) {
        this.mImages = mImages;
    }

    public RhapsodyTrack[] getTracks() {
        return mTracks;
    }

    public void setTracks(RhapsodyTrack[] mTracks) {
        this.mTracks = mTracks;
    }

    @Override
    public String toString() {
        // Arrays go through Arrays.toString, which prints null for an unset array and each
        // element's own text otherwise, so images and tracks expand in full.
        return "RhapsodyAlbum{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mArtist=" + mArtist +
                ", mReleased='" + mReleased + '\'' +
                ", mType=" + mType +
                ", mTags=" + Arrays.toString(mTags) +
                ", mImages=" + Arrays.toString(mImages) +
                ", mTracks=" + Arrays.toString(mTracks) +
                '}';
    }

}
