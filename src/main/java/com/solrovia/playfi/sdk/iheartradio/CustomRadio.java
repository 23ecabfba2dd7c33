/*
 * Describes one custom radio station as a subclass of SuperRadio. It holds a station id and name,
 * a type, an artist name and flag, several integer seeds, a variety setting, a last-played time, a
 * similar-artists name and an array of Track entries. Every field is set and read through plain
 * accessors with no checks. toString builds a one-line summary, using Arrays.toString for the
 * tracks.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.util.Arrays;

public class CustomRadio extends SuperRadio {

    private String mArtistName;
    private String mRadioStationID;
    private String mRadioStationName;
    /**
     * Ints default to 0 when never set, so this field and the seed fields report 0 rather than
     * "absent" for stations that do not use them.
     */
    private int mVariety;
    private int mArtistSeed;
    private int mTrackSeed;
    private int mNowPlayingSeed;
    /**
     * Read through getFeaturedSeed and written through setFeaturedStationId; both names refer to
     * this single field.
     */
    private int mFeaturedStationId;
    private String mStationType;
    /**
     * A long, so it can hold a millisecond epoch value; no unit is enforced here.
     */
    private long mLastPlayedDate;
    private boolean mbArtistRadio;
    /**
     * Stored and returned as the same array reference, so edits by the caller change this
     * station's track list. toString shows a null array as "mTracks=null".
     */
    private Track[] mTracks;
    private String mSimilarArtistsName;

    public String getRadioStationID() {
        return mRadioStationID;
    }

    public String getRadioStationName() {
        return mRadioStationName;
    }

    public int getVariety() {
        return mVariety;
    }

    public int getArtistSeed() {
        return mArtistSeed;
    }

    public String getStationType() {
        return mStationType;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public long getLastPlayedDate() {
        return mLastPlayedDate;
    }

    public boolean isArtistRadio() {
        return mbArtistRadio;
    }

    public Track[] getTracks() {
        return mTracks;
    }

    public void setArtistName(String artistName) {
        this.mArtistName = artistName;
    }

    public void setArtistRadio(boolean artistRadio) {
        this.mbArtistRadio = artistRadio;
    }

    public void setArtistSeed(int artistSeed) {
        this.mArtistSeed = artistSeed;
    }

    public void setTrackSeed(int trackSeed) {
        this.mTrackSeed = trackSeed;
    }

    public void setNowPlayingSeed(int nowPlayingSeed){
        this.mNowPlayingSeed = nowPlayingSeed;
    }

    public int getTrackSeed(){
        return mTrackSeed;
    }

    public int getNowPlayingSeed() {
        return mNowPlayingSeed;
    }

    public int getFeaturedSeed() {
        return mFeaturedStationId;
    }

    public void setFeaturedStationId(int featuredStationId){
        this.mFeaturedStationId = featuredStationId;
    }

    public void setLastPlayedDate(long lastPlayedDate) {
        this.mLastPlayedDate = lastPlayedDate;
    }

    public void setRadioStationID(String radioStationID) {
        this.mRadioStationID = radioStationID;
    }

    public void setRadioStationName(String radioStationName) {
        this.mRadioStationName = radioStationName;
    }

    public void setStationType(String stationType) {
        this.mStationType = stationType;
    }

    public void setTracks(Track[] tracks) {
        this.mTracks = tracks;
    }

    public void setVariety(int variety) {
        this.mVariety = variety;
    }

    public String getSimilarArtistsName() {
        return mSimilarArtistsName;
    }

    /**
     * The parameter shares the field's name, so "this." is required to assign the field rather
     * than the parameter.
     */
    public void setSimilarArtistsName(String mSimilarArtistsName) {
        this.mSimilarArtistsName = mSimilarArtistsName;
    }

    @Override
    public String toString() {
        // Fields are joined in a fixed order with strings in single quotes, so an empty station
        // begins "CustomRadio{mArtistName='null', mRadioStationID='null'".
        return "CustomRadio{" +
                "mArtistName='" + mArtistName + '\'' +
                ", mRadioStationID='" + mRadioStationID + '\'' +
                ", mRadioStationName='" + mRadioStationName + '\'' +
                ", mVariety=" + mVariety +
                ", mArtistSeed=" + mArtistSeed +
                ", mTrackSeed=" + mTrackSeed +
                ", mFeaturedStationId=" + mFeaturedStationId +
                ", mStationType='" + mStationType + '\'' +
                ", mLastPlayedDate=" + mLastPlayedDate +
                ", mbArtistRadio=" + mbArtistRadio +
                ", mTracks=" + Arrays.toString(mTracks) +
                '}';
    }
}
