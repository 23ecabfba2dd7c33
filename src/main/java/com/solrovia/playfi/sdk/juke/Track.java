/*
 * Carries one track's metadata and links as Serializable state, with plain getters and setters and
 * no validation. Nothing is derived: each value reads back exactly as last set. Unset fields keep
 * Java defaults, so strings are null, the length and position are 0 and both flags are false.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

public class Track implements Serializable {
    /**
     * Whole seconds as supplied; no conversion happens here, so 245 stays 245 rather than becoming
     * minutes and seconds.
     */
    private int mLengthInSeconds;
    private Link[] mLinks;
    /**
     * Kept apart from mLinks; each array is set on its own and neither setter touches the other.
     */
    private Link[] mLinkTemplates;
    private String mTrackId;
    private String mName;
    private String mArtistName;
    private String mAlbumName;
    private String mGenre;
    private String mLabel;
    /**
     * Held as text and never parsed, so any string is accepted.
     */
    private String mReleaseYear;
    private String mIsrc;
    /**
     * Stored as an opaque string; this class never compares or interprets it.
     */
    private String mETag;
    private int mPosition;

    private boolean mbAvailableInSubscription;
    private boolean mbIsSample;

    public int getLengthInSeconds() { return mLengthInSeconds; }
    public void setLengthInSeconds(int lengthInSeconds) { this.mLengthInSeconds = lengthInSeconds; }

    public String getTrackId() { return mTrackId; }
    public void setTrackId(String id) { this.mTrackId = id; }

    public boolean isAvailableInSubscription() { return mbAvailableInSubscription; }
    public void setAvailableInSubscription(boolean available) { this.mbAvailableInSubscription = available; }

    public String getName() { return mName; }
    public void setName(String name) { this.mName = name; }

    public String getArtistName() { return mArtistName; }
    public void setArtistName(String artistName) { this.mArtistName = artistName; }

    public String getAlbumName() { return mAlbumName; }
    public void setAlbumName(String albumName) { this.mAlbumName = albumName; }

    public String getGenre() { return mGenre; }
    public void setGenre(String genre) { this.mGenre = genre; }

    public String getLabel() { return mLabel; }
    public void setLabel(String label) { this.mLabel = label; }

    public String getReleaseYear() { return mReleaseYear; }
    public void setReleaseYear(String releaseYear) { this.mReleaseYear = releaseYear; }

    public String getIsrc() { return mIsrc; }
    public void setIsrc(String isrc) { this.mIsrc = isrc; }

    public Link[] getLinks() { return mLinks; }
    public void setLinks(Link[] links) { this.mLinks = links; }

    public Link[] getLinkTemplates() { return mLinkTemplates; }
    public void setLinkTemplates(Link[] links) { this.mLinkTemplates = links; }

    /**
     * No range check is made, so zero or negative positions are stored as given.
     */
    public int getPosition() { return mPosition; }
    public void setPosition(int position) { this.mPosition = position; }

    public String getETag() { return mETag; }
    public void setETag(String eTag) { this.mETag = eTag; }

    public boolean isSample() { return mbIsSample; }
    public void setSample(boolean isSample) { this.mbIsSample = isSample; }

    @Override
    public String toString() {
        // Null strings print inside quotes as 'null', and null link arrays print as null through
        // Arrays.toString; the position and the sample flag are not part of this string.
        return "Track{" +
                "mbAvailableInSubscription=" + mbAvailableInSubscription +
                ", mLengthInSeconds=" + mLengthInSeconds +
                ", mLinks=" + Arrays.toString(mLinks) +
                ", mLinkTemplates=" + Arrays.toString(mLinkTemplates) +
                ", mTrackId='" + mTrackId + '\'' +
                ", mName='" + mName + '\'' +
                ", mArtistName='" + mArtistName + '\'' +
                ", mAlbumName='" + mAlbumName + '\'' +
                ", mGenre='" + mGenre + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mReleaseYear='" + mReleaseYear + '\'' +
                ", mIsrc='" + mIsrc + '\'' +
                ", mETag='" + mETag + '\'' +
                '}';
    }
}
