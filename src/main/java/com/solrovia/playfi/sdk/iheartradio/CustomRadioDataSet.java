/*
 * Wraps an array of CustomRadio stations with a duration, a profile id, a last-modified time,
 * object ids and an array of Error values, all set and read through plain accessors. It declares
 * no toString, so logging it prints only the default class name and hash.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class CustomRadioDataSet implements Serializable {

    /**
     * Arrays here are stored and handed back by reference. The explicit no-argument constructor
     * leaves every field at null or 0.
     */
    private CustomRadio[] mCustomRadio;
    private Error[] mErrors;
    private int mDuration;
    private long mProfileId;
    private long mLastModifiedDate;
    private String[] mObjectIds;

    /**
     * Default constructor
     */
    public CustomRadioDataSet(){

    }

    public Error[] getErrors() {
        return mErrors;
    }

    public int getDuration() {
        return mDuration;
    }

    public long getProfileId() {
        return mProfileId;
    }

    public long getLastModifiedDate() {
        return mLastModifiedDate;
    }

    public String[] getObjectIds() {
        return mObjectIds;
    }

    public CustomRadio[] getCustomRadio() {
        return mCustomRadio;
    }

    public void setCustomRadio(CustomRadio[] customRadio) {
        this.mCustomRadio = customRadio;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setErrors(Error[] errors) {
        this.mErrors = errors;
    }

    public void setLastModifiedDate(long lastModifiedDate) {
        this.mLastModifiedDate = lastModifiedDate;
    }

    public void setObjectIds(String[] objectIds) {
        this.mObjectIds = objectIds;
    }

    public void setProfileId(long profileId) {
        this.mProfileId = profileId;
    }

}
