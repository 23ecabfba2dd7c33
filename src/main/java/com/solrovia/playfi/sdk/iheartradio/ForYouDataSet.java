/*
 * Groups a profile id, a duration, an Error array and a ForYou array into one serializable
 * container read and written through paired accessors. The array setter is named setForYou, while
 * the getter is getForYous.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class ForYouDataSet implements Serializable {

    private long mProfileId;

    private int mDuration;

    private Error[] mErrors;

    private ForYou[] mForYous;

    public long getProfileId() {
        return mProfileId;
    }

    public void setProfileId(long profileId) {
        mProfileId = profileId;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setErrors(Error[] errors) {
        mErrors = errors;
    }

    public ForYou[] getForYous() {
        return mForYous;
    }

    /**
     * Stores the given array reference without copying it, so later edits to the caller's array
     * show through getForYous.
     */
    public void setForYou(ForYou[] forYous) {
        mForYous = forYous;
    }


    @Override
    public String toString() {
        // Each nested ForYou prints its full field list, so this string grows with the array.
        return "ForYouDataSet{" +
                "mProfileId=" + mProfileId +
                ", mDuration=" + mDuration +
                ", mErrors=" + Arrays.toString(mErrors) +
                ", mForYous=" + Arrays.toString(mForYous) +
                '}';
    }
}
