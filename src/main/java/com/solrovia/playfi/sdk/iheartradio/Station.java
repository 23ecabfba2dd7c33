/*
 * Describes a single station as a mutable, serializable bean whose fields are set one by one
 * through setters and read back through matching getters, with no checks or conversions in
 * between. Artists are held twice, as an Artist array and as a separate artist string, and neither
 * is computed from the other. toString prints every field in declaration order, quoting text
 * values and expanding the artist array element by element.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Until a setter runs, int fields read 0 and object fields read null, because nothing assigns them
 * at construction. Artist must also be serializable, or serializing a Station with artists set
 * throws NotSerializableException.
 */
public class Station implements Serializable {
    /****************
     *    FIELDS    *
     ****************/
    private Artist[] mArtist;
    /**
     * The three int fields default to 0, which a caller cannot tell apart from a real value of 0
     * passed to a setter.
     */
    private int mStationCount;
    private int mStationId;
    private int mGlobalRank;
    private String mName;
    private String mState;
    private String mDescription;
    private String mUrl;
    private String mCity;
    private String mFrequency;
    private String mBand;
    private String mCallLetters;
    private String mLogo;
    private String mShareLink;
    private String mDartUrl;
    private String mStationType;
    private String mSubHeading;
    private String mSlug;
    private String mImagePath;

    /**
     * Kept apart from mArtist: setArtist does not update this string and setArtistString does not
     * touch the array, so the two can disagree unless the caller sets both.
     */
    private String mArtistString;

    /*****************************
     *    GETTERS and SETTERS    *
     *****************************/

    public int getStationCount() {
        return mStationCount;
    }

    public int getStationId() {
        return mStationId;
    }

    public int getGlobalRank() {
        return mGlobalRank;
    }

    public String getName() {
        return mName;
    }

    public String getState() {
        return mState;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCity() {
        return mCity;
    }

    public String getFrequency() {
        return mFrequency;
    }

    public String getBand() {
        return mBand;
    }

    public String getCallLetters() {
        return mCallLetters;
    }

    public String getLogo() {
        return mLogo;
    }

    public String getShareLink() {
        return mShareLink;
    }

    public String getDartUrl() {
        return mDartUrl;
    }

    public String getStationType() {
        return mStationType;
    }

    public String getSubHeading() {
        return mSubHeading;
    }

    public String getSlug() {
        return mSlug;
    }

    public String getImagePath() {
        return mImagePath;
    }

    /**
     * Returns the artist String
     *
     * @return string
     */

    public String getArtistString() {
        return mArtistString;
    }

    /**
     * Hands back the stored array rather than a copy, so writing to its elements alters this
     * station's artist list.
     */
    public Artist[] getArtist() {
        return mArtist;
    }

    /**
     * Stores the caller's array reference as it is, so later edits the caller makes to that array
     * are visible here, and null is accepted.
     */
    public void setArtist(Artist[] artist) {
        mArtist = artist;
    }

    /**
     * In this and the following setters the parameter names shadow the fields, which is why each
     * assignment goes through this.
     */
    public void setArtistString(String mArtistString) {
        this.mArtistString = mArtistString;
    }

    public void setBand(String mBand) {
        this.mBand = mBand;
    }

    public void setCallLetters(String mCallLetters) {
        this.mCallLetters = mCallLetters;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public void setDartUrl(String mDartUrl) {
        this.mDartUrl = mDartUrl;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setFrequency(String mFrequency) {
        this.mFrequency = mFrequency;
    }

    public void setGlobalRank(int mGlobalRank) {
        this.mGlobalRank = mGlobalRank;
    }

    public void setImagePath(String mImagePath) {
        this.mImagePath = mImagePath;
    }

    public void setLogo(String mLogo) {
        this.mLogo = mLogo;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setShareLink(String mShareLink) {
        this.mShareLink = mShareLink;
    }

    public void setSlug(String mSlug) {
        this.mSlug = mSlug;
    }

    public void setState(String mState) {
        this.mState = mState;
    }

    public void setStationCount(int mStationCount) {
        this.mStationCount = mStationCount;
    }

    public void setStationId(int mStationId) {
        this.mStationId = mStationId;
    }

    public void setStationType(String mStationType) {
        this.mStationType = mStationType;
    }

    public void setSubHeading(String mSubHeading) {
        this.mSubHeading = mSubHeading;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /*****************************
     *   TOSTRING CONVERSION     *
     *****************************/

    @Override
    public String toString() {
        // Arrays.toString prints null for a missing artist array and [] for an empty one, and
        // otherwise calls Artist's toString for each element. String fields print as 'null' when
        // unset.
        return "Station{" +
                "mArtist=" + Arrays.toString(mArtist) +
                ", mStationCount=" + mStationCount +
                ", mStationId=" + mStationId +
                ", mGlobalRank=" + mGlobalRank +
                ", mName='" + mName + '\'' +
                ", mState='" + mState + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mFrequency='" + mFrequency + '\'' +
                ", mBand='" + mBand + '\'' +
                ", mCallLetters='" + mCallLetters + '\'' +
                ", mLogo='" + mLogo + '\'' +
                ", mShareLink='" + mShareLink + '\'' +
                ", mDartUrl='" + mDartUrl + '\'' +
                ", mStationType='" + mStationType + '\'' +
                ", mSubHeading='" + mSubHeading + '\'' +
                ", mSlug='" + mSlug + '\'' +
                ", mImagePath='" + mImagePath + '\'' +
                ", mArtistString='" + mArtistString + '\'' +
                '}';
    }
}
