/*
 * Bundles talk stations with a duration, a profile id and an array of Error values in one
 * serializable holder, with all values passed through unchanged.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class TalkStationDataSet implements Serializable {
    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setErrors(Error[] errors) {
        this.mErrors = errors;
    }

    public int getProfileId() {
        return mProfileId;
    }

    public void setProfileId(int profileId) {
        this.mProfileId = profileId;
    }

    public TalkStation[] getTalkStations() {
        return mTalkStations;
    }

    /**
     * Despite the singular name, it replaces the whole mTalkStations array that getTalkStations
     * returns, storing the reference without a copy.
     */
    public void setTalkStation(TalkStation[] talkStations) {
        this.mTalkStations = talkStations;
    }

    @Override
    public String toString() {
        // Both arrays print through Arrays.toString, so unset ones appear as null and empty ones
        // as [].
        return "TalkStationDataSet{" +
                "mDuration=" + mDuration +
                ", mProfileId=" + mProfileId +
                ", mTalkStations=" + Arrays.toString(mTalkStations) +
                ", mErrors=" + Arrays.toString(mErrors) +
                '}';
    }

    private int mDuration;
    private int mProfileId;
    private TalkStation[] mTalkStations;
    private Error[] mErrors;
}
