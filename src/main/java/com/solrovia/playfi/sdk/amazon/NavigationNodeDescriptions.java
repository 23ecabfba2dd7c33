package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;
import java.util.Arrays;

/** Class for storing the Navigation Node Descriptions details
 * Next Level of {@link Node}
 */

public class NavigationNodeDescriptions implements Serializable {

    /**
     * The count is stored separately from the array, and nothing here keeps it equal to
     * mNodeDescList.length.
     */
    private int mNodeDescCount;
    private NavigationNodeDescription[] mNodeDescList;

    /**
     * Method which returns mNodeDescCount
     * @return int
     */
    public int getNodeDescCount() {
        return mNodeDescCount;
    }

    /**
     * Method which sets mNodeDescCount
     * @param mNodeDescCount
     */
    public void setNodeDescCount(int mNodeDescCount) {
        this.mNodeDescCount = mNodeDescCount;
    }

    /**
     * Method which returns mNodeDescList
     * @return {@link NavigationNodeDescription[]}
     */
    public NavigationNodeDescription[] getNodeDescList() {
        // Returned by reference and may be null when nothing was set.
        return mNodeDescList;
    }

    /**
     * Method which sets mNodeDescList
     * @param mNodeDescList
     */
    public void setNodeDescList(NavigationNodeDescription[] mNodeDescList) {
        // The parameter shadows the field, so the this qualifier is required for the value to be
        // stored.
        this.mNodeDescList = mNodeDescList;
    }

    @Override
    public String toString() {
        return "NavigationNodeDescriptions{" +
                "mNodeDescCount=" + mNodeDescCount +
                "mNodeDescList=" + Arrays.toString(mNodeDescList) +
                '}';
    }

}
