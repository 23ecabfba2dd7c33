/*
 * Holds a count and an array of track instances, each set by its own setter; the count is stored
 * as given rather than taken from the array length.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An entity referencing track instances within a collection.
 */
@SuppressWarnings("unused")
public class TrackInstances implements Serializable {
    private int mInstanceCount;
    private TrackInstance[] mInstanceList;

    public int getInstanceCount() {
        return mInstanceCount;
    }

    public void setInstanceCount(final int mInstanceCount) {
        this.mInstanceCount = mInstanceCount;
    }

    public TrackInstance[] getInstanceList() {
        return mInstanceList;
    }

    public void setInstanceList(final TrackInstance[] mInstanceList) {
        this.mInstanceList = mInstanceList;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each element through its own toString, or prints null when no
        // array was set.
        return "TrackInstances{mInstanceCount=" + mInstanceCount + ", mInstanceList=" + Arrays.toString(mInstanceList) + "}";
    }
}
