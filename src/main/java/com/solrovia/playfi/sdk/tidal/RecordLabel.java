/*
 * Serializable data holder for a record label, its sub-label and its provider, each with a long id
 * and a name, plus an int count. Setters store values as given, with no checks, so ids stay 0 and
 * names null until set. toString prints all seven fields.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class RecordLabel implements Serializable {
    private long mId;
    private long mSubLabelId;
    private long mProviderId;

    private String mName;
    private String mSubLabelName;
    private String mProviderName;
    /**
     * Plain int stored and returned as set; nothing in this class computes it.
     */
    private int mRecordLabelDataCount;

    public int getRecordLabelDataCount() {

        return mRecordLabelDataCount;
    }

    public void setRecordLabelDataCount(int mRecordLabelDataCount) {

        this.mRecordLabelDataCount = mRecordLabelDataCount;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getSubLabelId() {
        return mSubLabelId;
    }

    public void setSubLabelId(long subLabelId) {
        this.mSubLabelId = subLabelId;
    }

    public long getProviderId() {
        return mProviderId;
    }

    public void setProviderId(long providerId) {
        this.mProviderId = providerId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getSubLabelName() {
        return mSubLabelName;
    }

    public void setSubLabelName(String mSubLabelName) {
        this.mSubLabelName = mSubLabelName;
    }

    public String getProviderName() {
        return mProviderName;
    }

    public void setProviderName(String providerName) {
        this.mProviderName = providerName;
    }

    @Override
    public String toString() {
        // The three names are wrapped in single quotes and the numbers are not; an unset name
        // prints as 'null'.
        return "RecordLabel{" +
                "mRecordLabelDataCount=" + mRecordLabelDataCount +
                ", mId=" + mId +
                ", mSubLabelId=" + mSubLabelId +
                ", mProviderId=" + mProviderId +
                ", mName='" + mName + '\'' +
                ", mSubLabelName='" + mSubLabelName + '\'' +
                ", mProviderName='" + mProviderName + '\'' +
                '}';
    }
}
