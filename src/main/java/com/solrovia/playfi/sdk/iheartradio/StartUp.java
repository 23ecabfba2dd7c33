/*
 * Holds the startup configuration reply: an Ads object, an error code and message, several URLs
 * and keys, version and list-update markers, and a duration. Setters store values unchanged and
 * getters return them. No field is parsed, so version and update markers can be compared only as
 * text. Serializing an instance with mAds set needs Ads to be serializable.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class StartUp implements Serializable {
     /**
      * Each field stays null, or 0 for mDuration, until its own setter runs.
      */
     private Ads mAds;
     private String mErrorCode;
     private String mError;
     private String mMediaVaultUrl;
     private String mFixVolumeSliderBug;
     private String mTermUrl;
     private String mFacebookApiKey;
     private String mFacebookAppId;
     private String mStreamsListVersion;
     private String mGenreListUpdated;
     private String mMarketListUpdated;
     /**
      * mDuration has a setter but no getter, so outside this class its value shows only in the
      * toString output.
      */
     private int mDuration;
     
	public String getErrorCode() {
        return mErrorCode;
    }
	public String getError() {
        return mError;
    }
	public String getMediaVaultUrl() {
        return mMediaVaultUrl;
    }
	public String getFixVolumeSliderBug() {
        return mFixVolumeSliderBug;
    }
	public String getTermUrl() {
        return mTermUrl;
    }
	public String getFacebookApiKey() {
        return mFacebookApiKey;
    }
	public String getFacebookAppId() {
        return mFacebookAppId;
    }
	public String getStreamsListVersion() {
        return mStreamsListVersion;
    }
	public String getGenreListUpdated() {
        return mGenreListUpdated;
    }
	public String getMarketListUpdated() {
        return mMarketListUpdated;
    }

    public Ads getAds() {
        return mAds;
    }

    /**
     * Stores the Ads reference as given, without copying it, so later changes to that object are
     * seen through getAds.
     */
    public void setAds(Ads aAds) {
        this.mAds = aAds;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setError(String error) {
        this.mError = error;
    }

    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }

    public void setFacebookApiKey(String facebookApiKey) {
        this.mFacebookApiKey = facebookApiKey;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.mFacebookAppId = facebookAppId;
    }

    public void setFixVolumeSliderBug(String fixVolumeSliderBug) {
        this.mFixVolumeSliderBug = fixVolumeSliderBug;
    }

    public void setGenreListUpdated(String genreListUpdated) {
        this.mGenreListUpdated = genreListUpdated;
    }

    public void setMarketListUpdated(String marketListUpdated) {
        this.mMarketListUpdated = marketListUpdated;
    }

    public void setMediaVaultUrl(String mediaVaultUrl) {
        this.mMediaVaultUrl = mediaVaultUrl;
    }

    public void setStreamsListVersion(String streamsListVersion) {
        this.mStreamsListVersion = streamsListVersion;
    }

    public void setTermUrl(String termUrl) {
        this.mTermUrl = termUrl;
    }

    @Override
    public String toString() {
        // Prints fields in declaration order with the strings quoted, so an unset code shows as
        // mErrorCode='null'. mDuration comes last as a bare number, for example mDuration=0 before
        // setDuration is called.
        return "StartUp{" +
                "mAds=" + mAds +
                ", mErrorCode='" + mErrorCode + '\'' +
                ", mError='" + mError + '\'' +
                ", mMediaVaultUrl='" + mMediaVaultUrl + '\'' +
                ", mFixVolumeSliderBug='" + mFixVolumeSliderBug + '\'' +
                ", mTermUrl='" + mTermUrl + '\'' +
                ", mFacebookApiKey='" + mFacebookApiKey + '\'' +
                ", mFacebookAppId='" + mFacebookAppId + '\'' +
                ", mStreamsListVersion='" + mStreamsListVersion + '\'' +
                ", mGenreListUpdated='" + mGenreListUpdated + '\'' +
                ", mMarketListUpdated='" + mMarketListUpdated + '\'' +
                ", mDuration=" + mDuration +
                '}';
    }
}
