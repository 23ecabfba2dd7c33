/*
 * Mutable holder for one playback result: ads text, a duration, hourly and daily skip counts, an
 * error array, a URL, a player key and a UserSubscription. Each value is set and read through a
 * plain accessor with no checks.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.util.Arrays;

public class PlayBack {

    private String mAds;
    private int mDuration;
    /**
     * Both skip counts default to 0 when never set, which looks the same as an explicit zero.
     */
    private int mHourSkipsRemaining;
    private int mDaySkipsRemaining;
    /**
     * The setter stores the caller's array reference and the getter returns that same reference,
     * so later changes to the array's elements show through; a null array is kept as null.
     */
    private Error[] mErrors;
    private String mUrl;
    private String mPlayerKey;
    private UserSubscription mUserSubscription;

    public String getAds() {
        return mAds;
    }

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

    public String getPlayerKey() {
        return mPlayerKey;
    }

    public String getUrl() {
        return mUrl;
    }

    public UserSubscription getUserSubscription() {
        return mUserSubscription;
    }


    public void setAds(String ads) {
        mAds = ads;
    }

    public void setDaySkipsRemaining(int daySkipsRemaining) {
        mDaySkipsRemaining = daySkipsRemaining;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setErrors(Error[] errors) {
        mErrors = errors;
    }

    public void setHourSkipsRemaining(int hourSkipsRemaining) {
        mHourSkipsRemaining = hourSkipsRemaining;
    }

    public void setPlayerKey(String playerKey) {
        mPlayerKey = playerKey;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setUserSubscription(UserSubscription userSubscription) {
        mUserSubscription = userSubscription;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each element's toString inside brackets, or "null" for a null
        // array; the string fields are wrapped in single quotes, so a null URL prints as 'null'.
        return "PlayBack{" +
                "mAds='" + mAds + '\'' +
                ", mDuration=" + mDuration +
                ", mHourSkipsRemaining=" + mHourSkipsRemaining +
                ", mDaySkipsRemaining=" + mDaySkipsRemaining +
                ", mErrors=" + Arrays.toString(mErrors) +
                ", mUrl='" + mUrl + '\'' +
                ", mPlayerKey='" + mPlayerKey + '\'' +
                ", mUserSubscription=" + mUserSubscription +
                '}';
    }
}
