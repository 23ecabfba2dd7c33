/*
 * Adds live station identity fields, a track array, a button id and a modification timestamp to
 * what SuperRadio provides, as plain getter and setter pairs with no checks.
 */
package com.solrovia.playfi.sdk.iheartradio;

public class LiveRadioStation extends SuperRadio {
    private long mLiveRadioStationId;
    private String mLiveRadioStationName;
    private Track[] mTracks;
    private String mButtonId;
    private long mLastModifiedDate;

    public long getLiveRadioStationId() {return mLiveRadioStationId;}
    public String getLiveRadioStationName() {return mLiveRadioStationName;}
    public Track[] getTracks() {return mTracks;}
    public String getButtonId() {return mButtonId;}
    public long getLastModifiedDate() {return mLastModifiedDate;}

    public void setButtonId(String mButtonId) {this.mButtonId = mButtonId;}

    public void setLastModifiedDate(long mLastModifiedDate) {this.mLastModifiedDate = mLastModifiedDate;}

    /**
     * Pairs with getLiveRadioStationId despite the capital D, so a rename of one should look for
     * the other.
     */
    public void setLiveRadioStationID(long mLiveRadioStationId) {this.mLiveRadioStationId = mLiveRadioStationId;}

    public void setLiveRadioStationName(String mLiveRadioStationName) {
        this.mLiveRadioStationName = mLiveRadioStationName;
    }

    public void setTracks(Track[] mTracks) {this.mTracks = mTracks;}

    /**
     * Prints the id, name, button id and modification date only; the tracks and anything held by
     * SuperRadio do not appear.
     */
    @Override
    public String toString() {
        return "LiveRadioStation{" +
                ", mLiveRadioStationId=" + mLiveRadioStationId +
                ", mLiveRadioStationName='" + mLiveRadioStationName + '\'' +
                ", mButtonId='" + mButtonId + '\'' +
                ", mLastModifiedDate=" + mLastModifiedDate +
                '}';
    }
}
