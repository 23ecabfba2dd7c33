/*
 * Holds one album's metadata as plain mutable state: catalogue strings, two separate track counts,
 * a length in seconds, an optional track array, and arrays of links and link templates. Every
 * setter stores its argument as given and every getter hands back the stored value, so arrays are
 * shared with the caller by reference and not copied. Instances are Serializable, so a populated
 * album serializes only if its Link and Track elements are serializable too. toString gathers all
 * fields into one debug string.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class Album implements Serializable {
    /**
     * Defaults to false until set, as every unset boolean field does.
     */
    private boolean mAvailableInSubscription;

    /**
     * Total running time in whole seconds. An int field starts at 0, so an album whose length was
     * never set reads as zero length.
     */
    private int mLengthInSeconds;
    /**
     * Kept apart from mTrackCount below. Neither setter touches the other field, so the two can
     * disagree, and neither is derived from mTracks.length.
     */
    private int mNumberOfTracks;

    /**
     * setLinks keeps the caller's array, so later edits to that array show up here and in
     * toString.
     */
    private Link[] mLinks;

    /**
     * Stored separately from mLinks, and nothing in this class merges or expands the templates.
     */
    private Link[] mLinkTemplates;

    private String mAlbumId;
    private String mName;
    private String mArtistName;
    private String mGenre;
    private String mLabel;
    /**
     * The year is kept as a String and never parsed here, so any text or null passes through
     * unchanged.
     */
    private String mReleaseYear;
    private String mUpc;

    /**
     * May be null, or shorter or longer than either count field, because it is set and read
     * exactly as given.
     */
    private Track[] mTracks;

    private int mTrackCount;

    private String mETag;

    public int getLengthInSeconds() {
        return mLengthInSeconds;
    }

    public void setLengthInSeconds(int mLength) {
        this.mLengthInSeconds = mLength;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(String mAlbumId) {
        this.mAlbumId = mAlbumId;
    }

    public int getTrackCount() {
        return mTrackCount;
    }

    public void setTrackCount(int mCollectionLength) {
        this.mTrackCount = mCollectionLength;
    }

    public boolean isAvailableInSubscription() {
        return mAvailableInSubscription;
    }

    public void setAvailableInSubscription(boolean mAvailableInSubscription) {
        this.mAvailableInSubscription = mAvailableInSubscription;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public void setArtistName(String mArtist) {
        this.mArtistName = mArtist;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String mGenre) {
        this.mGenre = mGenre;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public String getReleaseYear() {
        return mReleaseYear;
    }

    public void setReleaseYear(String mReleaseYear) {
        this.mReleaseYear = mReleaseYear;
    }

    public String getUpc() {
        return mUpc;
    }

    public void setUpc(String mUpc) {
        this.mUpc = mUpc;
    }


    public Link[] getLinks() {
        return mLinks;
    }

    public void setLinks(Link[] mLinks) {
        this.mLinks = mLinks;
    }

    public int getNumberOfTracks() {
        return mNumberOfTracks;
    }

    public void setNumberOfTracks(int mNumberOfTracks) {
        this.mNumberOfTracks = mNumberOfTracks;
    }

    public Track[] getTracks() {
        return mTracks;
    }

    public void setTracks(Track[] mTracks) {
        this.mTracks = mTracks;
    }

    public Link[] getLinkTemplates() {
        return mLinkTemplates;
    }

    public void setLinkTemplates(Link[] mLinkTemplates) {
        this.mLinkTemplates = mLinkTemplates;
    }

    public String getETag() {
        return mETag;
    }

    public void setETag(String mETag) {
        this.mETag = mETag;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array and calls toString on each element, so a
        // populated album also renders every Track and Link in full.
        return "Album{" +
                "mAvailableInSubscription=" + mAvailableInSubscription +
                ", mLengthInSeconds=" + mLengthInSeconds +
                ", mNumberOfTracks=" + mNumberOfTracks +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mLinkTemplates=" + Arrays.toString(mLinkTemplates) +
                ", mAlbumId='" + mAlbumId + '\'' +
                ", mName='" + mName + '\'' +
                ", mArtistName='" + mArtistName + '\'' +
                ", mGenre='" + mGenre + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mReleaseYear='" + mReleaseYear + '\'' +
                ", mUpc='" + mUpc + '\'' +
                ", mTracks=" + Arrays.toString(mTracks) +
                ", mTrackCount=" + mTrackCount +
                ", mETag=" + mETag +
                '}';
    }
}
