package com.solrovia.playfi.sdk.dlna;

import java.io.Serializable;

/**
 * Represent the response for media data structure for Dlna
 */
@SuppressWarnings("unused")
public class BrowseResponse implements Serializable {

    /**
     * Member to to store the content id
     */
    BrowseContentId mContentIds[]; //Response of Titles, Albums, Playlist and so on

    /**
     * Member to to store the item id
     */
    ItemId mItemIds[]; //Response comprises of Items rather than Collections

    /**
     * Member to check the number of ids .
     */
    int mMaxNumberIds;

    /**
     * Member to check the content ids
     */
    int mMaxContentIds;

    /**
     * Member to check the maximum item id
     */
    int mMaxItemIds;

    /**
     * Member to hold the total matches of the ids.
     */
    int mTotalMatch;

    /**
     * Member to hold the number of matches returned.
     */
    int mNumberReturn;

    /**
     * Member to hold the data count with the server.
     */
    int mBrowseCount;

    /**
     * Member to hold which content id is used to hold the collection
     */
    String mWhichContentId; //ContentID which holds the Collection of Response in Current Call

    /**
     * Boolean to hold if item id or content id.
     * <p>
     * True - its content id and false its item id.
     */
    boolean mbIsContentId; //True - its ContentId False - its ItemId

    public boolean isContentId() {
        // Defaults to false, so an unset response reads as holding item ids rather than content
        // ids.
        return mbIsContentId;
    }

    public void setIsContentId(boolean bIsContentId) {
        mbIsContentId = bIsContentId;
    }

    public BrowseContentId[] getContentIds() {
        // Returns the array itself, not a copy; writes by callers change this response.
        return mContentIds;
    }

    public void setContentIds(BrowseContentId[] contentIds) {
        mContentIds = contentIds;
    }

    public ItemId[] getItemIds() {
        // Returns the array itself; it stays null until setItemIds is called.
        return mItemIds;
    }

    public void setItemIds(ItemId[] itemIds) {
        mItemIds = itemIds;
    }

    public int getMaxNumberIds() {
        // All counts start at 0; setters store any value, negatives included, with no
        // cross-checks.
        return mMaxNumberIds;
    }

    public void setMaxNumberIds(int maxNumberIds) {
        mMaxNumberIds = maxNumberIds;
    }

    public int getMaxContentIds() {
        return mMaxContentIds;
    }

    public void setMaxContentIds(int maxContentIds) {
        mMaxContentIds = maxContentIds;
    }

    public int getMaxItemIds() {
        return mMaxItemIds;
    }

    public void setMaxItemIds(int maxItemIds) {
        mMaxItemIds = maxItemIds;
    }

    public int getTotalMatch() {
        // totalMatch and numberReturn are stored independently; nothing ties numberReturn to the
        // array lengths.
        return mTotalMatch;
    }

    public void setTotalMatch(int totalMatch) {
        mTotalMatch = totalMatch;
    }

    public int getNumberReturn() {
        return mNumberReturn;
    }

    public void setNumberReturn(int numberReturn) {
        mNumberReturn = numberReturn;
    }

    public int getBrowseCount() {
        return mBrowseCount;
    }

    public void setBrowseCount(int browseCount) {
        mBrowseCount = browseCount;
    }

    public String getWhichContentId() {
        return mWhichContentId;
    }

    public void setWhichContentId(String whichContentId) {
        mWhichContentId = whichContentId;
    }
}
