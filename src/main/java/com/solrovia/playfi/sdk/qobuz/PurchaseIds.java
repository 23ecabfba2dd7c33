/*
 * Groups a user's purchased album and track identifiers: each kind has a total count and an ItemId
 * holder, alongside the User they belong to. All five values pass through their setters and
 * getters unchanged, and toString prints them using the nested objects' own toString.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class PurchaseIds implements Serializable {
    /**
     * The total counts are separate from the ItemId objects; no code here keeps them in step.
     */
    private int mAlbumTotalItemsCount;
    private ItemId mAlbumItems;
    private int mTrackTotalItemsCount;
    private ItemId mTrackItems;
    private User mUser;

    public int getAlbumTotalItemsCount() {
        return mAlbumTotalItemsCount;
    }

    public void setAlbumTotalItemsCount(int albumTotalItemsCount) {
        mAlbumTotalItemsCount = albumTotalItemsCount;
    }

    public ItemId getAlbumItems() {
        return mAlbumItems;
    }

    public void setAlbumItems(ItemId albumItems) {
        mAlbumItems = albumItems;
    }

    public int getTrackTotalItemsCount() {
        return mTrackTotalItemsCount;
    }

    public void setTrackTotalItemsCount(int trackTotalItemsCount) {
        mTrackTotalItemsCount = trackTotalItemsCount;
    }

    public ItemId getTrackItems() {
        return mTrackItems;
    }

    public void setTrackItems(ItemId trackItems) {
        mTrackItems = trackItems;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    @Override
    public String toString() {
        return "PurchaseIds{" +
                "mAlbumTotalItemsCount=" + mAlbumTotalItemsCount +
                ", mAlbumItems=" + mAlbumItems +
                ", mTrackTotalItemsCount=" + mTrackTotalItemsCount +
                ", mTrackItems=" + mTrackItems +
                ", mUser=" + mUser +
                '}';
    }
}
