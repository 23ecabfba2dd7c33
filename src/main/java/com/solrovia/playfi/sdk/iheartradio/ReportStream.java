/*
 * Holds the reply to a stream report: remaining skips per day and per hour, a success value kept
 * as a String, a UserSubscription, a duration and an optional Error array. Every field is set and
 * read back as-is, without checks.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class ReportStream implements Serializable {

    /**
     * The skip counts are plain ints with no bound enforced. They read 0 until their setter runs,
     * so 0 looks the same as never set.
     */
    private int mDaySkipsRemaining;
    private String mSuccess;
    private UserSubscription mUserSubscription;
    private int mDuration;
    private Error[] mErrors;
    private int mHourSkipsRemaining;

    public int getDaySkipsRemaining() {
        return mDaySkipsRemaining;
    }

    public int getDuration() {
        return mDuration;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public int getHourSkipsRemaining() {
        return mHourSkipsRemaining;
    }

    public String getSuccess() {
        return mSuccess;
    }

    public UserSubscription getUserSubscription() {
        return mUserSubscription;
    }

    public void setDaySkipsRemaining(int daySkipsRemaining) {
        this.mDaySkipsRemaining = daySkipsRemaining;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setErrors(Error[] errors) {
        this.mErrors = errors;
    }

    public void setHourSkipsRemaining(int hourSkipsRemaining) {
        this.mHourSkipsRemaining = hourSkipsRemaining;
    }

    public void setSuccess(String mSuccess) {
        this.mSuccess = mSuccess;
    }

    public void setUserSubscription(UserSubscription mUserSubscription) {
        this.mUserSubscription = mUserSubscription;
    }

    @Override
    public String toString() {
        // mUserSubscription is printed through its own toString, or as null when unset; mSuccess
        // is quoted even when null.
        return "ReportStream{" +
                "mDaySkipsRemaining=" + mDaySkipsRemaining +
                ", mSuccess='" + mSuccess + '\'' +
                ", mUserSubscription=" + mUserSubscription +
                ", mDuration=" + mDuration +
                ", mErrors=" + Arrays.toString(mErrors) +
                ", mHourSkipsRemaining=" + mHourSkipsRemaining +
                '}';
    }
}
