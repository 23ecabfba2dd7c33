package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/** Class for storing the next node
 *
 */
public class NextNode implements Serializable{

    /**
     * Holds only counts and an optional error, not the nodes or tracks themselves. Both counts
     * default to 0.
     */
    private int mNodeDescriptionsCount;
    private int mNodeTrackInstancesCount;
    private Error mServerError;

    /**
     * Method which returns mServerError
     * @return Error
     */
    public Error getServerError() {
        return mServerError;
    }

    /**
     * Method which sets mServerError
     * @param mServerError
     */
    public void setServerError(Error mServerError) {
        // The parameter shadows the field, so the this qualifier is required for the value to be
        // stored.
        this.mServerError = mServerError;
    }

    /**
     * Method which returns mNodeDescriptionsCount
     * @return int
     */
    public int getNodeDescs() {
        // Returns mNodeDescriptionsCount; it is the getter that pairs with
        // setNodeDescriptiosCount.
        return mNodeDescriptionsCount;
    }

    /**
     * Method which sets mNodeDescriptionsCount
     * @param mNodeDescsCount
     */
    public void setNodeDescriptiosCount(int mNodeDescsCount) {
        this.mNodeDescriptionsCount = mNodeDescsCount;
    }

    /**
     * Method which returns mNodeTrackInstancesCount
     * @return int
     */
    public int getNodeTrackInstancesCount() {
        return mNodeTrackInstancesCount;
    }

    /**
     * Method which sets mNodeTrackInstancesCount
     * @param mNodeTrackInstancesString
     */
    public void setNodeTrackInstacesCount(int mNodeTrackInstancesString) {
        this.mNodeTrackInstancesCount = mNodeTrackInstancesString;
    }

    /**
     * The error prints first, directly followed by the counts.
     */
    @Override
    public String toString() {
        return "NextNode{" +
                "mServerError=" + mServerError +
                "mNodeDescriptionsCount=" + mNodeDescriptionsCount +
                ", mNodeTrackInstancesCount=" + mNodeTrackInstancesCount +
                '}';
    }
}
