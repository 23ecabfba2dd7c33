/*
 * Groups a set of live radio stations with their object ids, error entries, a profile id, a
 * duration and two modification timestamps in one mutable holder. Callers fill it through the
 * setters and read it back through the getters. Nothing is validated, derived or kept in step
 * between fields, and toString is the only method that reads several fields at once.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.util.Arrays;

public class LiveRadioDataSet {
    /**
     * Null until setErrors is called, as are the other array fields; each getter hands back that
     * same array object, so edits a caller makes to it show up here.
     */
    private Error[] mErrors;
    private int mDuration;
    private long mProfileId;
    private long mLastModifiedDate;
    private long mPreModifiedDate;
    private LiveRadioStation[] mLiveRadioStations;
    private String[] mObjectIds;
    public Error[] getErrors() {return mErrors;}
    public int getDuration() {return mDuration;}
    public long getProfileId() {return mProfileId;}
    public long getLastModifiedDate() {return mLastModifiedDate;}
    public long getPreModifiedDate() {return mPreModifiedDate;}
    public LiveRadioStation[] getLiveRadioStations() {return mLiveRadioStations;}
    public String[] getObjectIds() {return mObjectIds;}

    public void setDuration(int duration) {this.mDuration = duration;}

    public void setErrors(Error[] errors) {this.mErrors = errors;}

    public void setLastModifiedDate(long lastModifiedDate) {this.mLastModifiedDate = lastModifiedDate;}

    public void setLiveRadioStations(LiveRadioStation[] liveRadioStations) {this.mLiveRadioStations = liveRadioStations;}

    public void setObjectIds(String[] objectIds) {this.mObjectIds = objectIds;}

    public void setPreModifiedDate(long preModifiedDate) {this.mPreModifiedDate = preModifiedDate;}

    public void setProfileId(long profileId) {this.mProfileId = profileId;}

    @Override
    public String toString() {
        return "LiveRadioDataSet{" +
                "mDuration=" + mDuration +
                ", mProfileId=" + mProfileId +
                ", mLastModifiedDate=" + mLastModifiedDate +
                ", mPreModifiedDate=" + mPreModifiedDate +
                ", mLiveRadioStations=" + Arrays.toString(mLiveRadioStations) +
                ", mObjectIds=" + Arrays.toString(mObjectIds) +
                ", mErrors=" + Arrays.toString(mErrors) +
                '}';
    }
}
