package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;
import java.util.Arrays;

/** Class for list of item descriptions
 * Next Level of {@link NavigationNodeDescription}
 */
public class ItemDescriptions implements Serializable{

    /**
     * The count is stored separately from the array, and nothing here keeps it equal to
     * mItemsList.length. Loop over the array length to stay in bounds.
     */
    private int                     mItemDescCount;
    private ItemDescription[]       mItemsList;

    /**
     * Method which returns mItemDescCount
     * @return int
     */
    public int getItemDescCount() {
        return mItemDescCount;
    }

    /**
     * Method which sets mItemDescCount
     * @param itemDescCount
     */
    public void setItemDescCount(int itemDescCount) {
        this.mItemDescCount = itemDescCount;
    }

    /**
     * Method which return mItemsList
     * @return {@link ItemDescription[]}
     */
    public ItemDescription[] getItemsList() {
        // Returned by reference and may be null when no list was set.
        return mItemsList;
    }

    /**
     * method which sets mItemsList
     * @param itemsList
     */
    public void setItemsList(ItemDescription[] itemsList) {
        this.mItemsList = itemsList;
    }

    @Override
    public String toString() {
        return "ItemDescription{" +
                "mItemDescCount=" + mItemDescCount +
                ", mItemsList=" + Arrays.toString(mItemsList) +
                '}';
    }
}
