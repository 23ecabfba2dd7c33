/*
 * Pairs a type string with an int source ID; both are stored and returned unchanged, and toString
 * quotes the type but not the ID.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class Source implements Serializable {
    private String mType;
    private int mSourceId;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public int getSourceID() {
        return mSourceId;
    }

    public void setSourceID(int sourceId) {
        mSourceId = sourceId;
    }

    @Override
    public String toString() {
        return "Source{" +
                "mType='" + mType + '\'' +
                ", mSourceId=" + mSourceId +
                '}';
    }
}
