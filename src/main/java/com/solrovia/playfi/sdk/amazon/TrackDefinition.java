/*
 * Describes one playable track as filled from SDK results: tag, display text, audio location and
 * expiry, rating data, a per-track error and two playback flags. Most members are plain accessors
 * over fields; the exceptions are getLabel, which never returns null, and isNotPlayableEvent,
 * which reports the inverse of the stored flag. A new object has null text and objects, zero
 * duration and false flags.
 */
package com.solrovia.playfi.sdk.amazon;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * An entity describing a Track
 */
@SuppressWarnings("unused")
public class TrackDefinition implements Serializable {
    /**
     * TrackInstance bases equality and hashing on this tag, so changing it after an instance is
     * placed in a hash-based collection can make that instance unfindable.
     */
    private String mTrackTag;
    private String mTitle;
    private String mArtistName;
    private String mAlbumName;
    private ImageInfo mImage;
    /**
     * Zero until set; no range check is made on the value given.
     */
    private int mDuration;
    private String mAudioUri;
    private String mAudioContentType;
    /**
     * Expiry, thumb rating and rating URI are stored as the text given, without parsing.
     */
    private String mAudioExpires;
    private String mImageUrl;
    private String mThumbRating;
    private String mRatingURI;
    /**
     * Stored as given but read only in inverted form through isNotPlayableEvent.
     */
    private boolean mbStatusForPlayableEvent;
    private Error mError;
    private String mPath;
    private String mLabel;
    private boolean mbAutoSkipOnError;

    public String getTrackTag() {
        return mTrackTag;
    }

    public void setTrackTag(String mTrackTag) {
        this.mTrackTag = mTrackTag;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public void setArtistName(String mArtistName) {
        this.mArtistName = mArtistName;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumName(String mAlbumName) {
        this.mAlbumName = mAlbumName;
    }

    public String getAudioUri() {
        return mAudioUri;
    }

    public void setAudioUri(String mAudioUri) {
        this.mAudioUri = mAudioUri;
    }

    /**
     * The accessor names say ImageInfo while the field is mImage; both refer to the same value.
     */
    public ImageInfo getImageInfo() {
        return mImage;
    }

    public void setImageInfo(ImageInfo mImage) {
        this.mImage = mImage;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public String getAudioContentType() {
        return mAudioContentType;
    }

    public void setAudioContentType(String mAudioContentType) {
        this.mAudioContentType = mAudioContentType;
    }

    public String getAudioExpires() {
        return mAudioExpires;
    }

    public void setAudioExpires(String mAudioExpires) {
        this.mAudioExpires = mAudioExpires;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getThumbRating() {
        return mThumbRating;
    }

    public void setThumbRating(String mThumbRating) {
        this.mThumbRating = mThumbRating;
    }

    public String getRatingUri() {
        return mRatingURI;
    }

    public void setRatingUri(String mRatingURI) {
        this.mRatingURI = mRatingURI;
    }

    /**
     * Inverts the stored flag: after setStatusForPlayableEvent(true) this returns false, and a new
     * object, whose flag is false, returns true.
     */
    public boolean isNotPlayableEvent() {
        return !mbStatusForPlayableEvent;
    }

    public void setStatusForPlayableEvent(boolean mbStatusForPlayableEvent) {
        this.mbStatusForPlayableEvent = mbStatusForPlayableEvent;
    }

    public Error getError() {
        return mError;
    }

    public void setError(Error mError) {
        this.mError = mError;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    public String getLabel() {
        // TextUtils.isEmpty treats null and zero length alike, so both come back as the empty
        // string and callers need no null check; a non-empty label is returned unchanged.
        return TextUtils.isEmpty(mLabel) ? "" : mLabel;
    }

    public void setLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public boolean isAutoSkipOnError() {
        return mbAutoSkipOnError;
    }

    public void setAutoSkipOnError(boolean mbAutoSkipOnError) {
        this.mbAutoSkipOnError = mbAutoSkipOnError;
    }

    @Override
    public String toString() {
        return "TrackDefinition{" +
                "mTrackTag='" + mTrackTag + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mArtistName='" + mArtistName + '\'' +
                ", mAlbumName='" + mAlbumName + '\'' +
                ", mImage=" + mImage +
                ", mDuration=" + mDuration +
                ", mAudioUri='" + mAudioUri + '\'' +
                ", mAudioContentType='" + mAudioContentType + '\'' +
                ", mAudioExpires='" + mAudioExpires + '\'' +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mThumbRating='" + mThumbRating + '\'' +
                ", mRatingURI='" + mRatingURI + '\'' +
                ", mbStatusForPlayableEvent=" + mbStatusForPlayableEvent +
                ", mError=" + mError +
                ", mPath='" + mPath + '\'' +
                ", mbAutoSkipOnError=" + mbAutoSkipOnError +
                '}';
    }
}
