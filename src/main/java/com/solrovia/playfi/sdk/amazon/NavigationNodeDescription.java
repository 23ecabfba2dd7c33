/*
 * Describes one browsable node: summaries of the node itself and of its parent, its list of items,
 * an image, an artist name, and four page strings for the first, next, last and previous pages. It
 * is the element type of the array in NavigationNodeDescriptions and the node description carried
 * by BrowseSuperSet, and its items lead down to ItemDescription entries. Every member is a plain
 * stored value with no validation and no default beyond Java's null.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/** Class for handling the NavigationNodeDescription details
 * Next Level of {@link NavigationNodeDescriptions}
 */
public class NavigationNodeDescription implements Serializable {
	private NavigationNodeSummary mSelfSummary;
	private NavigationNodeSummary mParentSummary;
	private ItemDescriptions mItems;
	private ImageInfo        mImageInfo;
    /**
     * The page values are opaque strings stored exactly as given; a null means no value was set
     * for that page.
     */
    private String 			 firstPage;
    private String	 		 nextPage;
    private String			 lastPage;
    private String			 mPrevPage;
    private String           mArtistName;


    /**
     * Method which returns mSelfSummary
     * @return NavigationNodeSummary
     */
    public NavigationNodeSummary getSelfSummary() {
		return mSelfSummary;
	}

    /**
     * Method which sets mSelfSummary
     * @param selfSummary
     */
	public void setSelfSummary(NavigationNodeSummary selfSummary) {
		this.mSelfSummary = selfSummary;
	}

    /**
     * Method which returns mParentSummary
     * @return NavigationNodeSummary
     */
	public NavigationNodeSummary getParentSummary() {
		return mParentSummary;
	}

    /**
     * Method which sets mParentSummary
     * @param parentSummary
     */
	public void setParentSummary(NavigationNodeSummary parentSummary) {
		this.mParentSummary = parentSummary;
	}

    /**
     * Method which returns mItems
     * @return {@link ItemDescriptions}
     */
	public ItemDescriptions getItems() {
		return mItems;
	}

    /**
     * Method which sets mItems
     * @param items
     */
	public void setItems(ItemDescriptions items) {
		this.mItems = items;
	}


    public ImageInfo getImageInfo() {
		return mImageInfo;
	}

	/**
	 * The parameter has the same name as the field, so the this prefix is what reaches the field.
	 * Without it the parameter would be assigned to itself and the image would never be stored.
	 */
	public void setImageInfo(ImageInfo mImageInfo) {
		this.mImageInfo = mImageInfo;
	}


    public String getFirstPage() {
        return firstPage;
    }

    public void setFirstPage(String firstPage) {
        this.firstPage = firstPage;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public String getLastPage() {
        return lastPage;
    }

    public void setLastPage(String lastPage) {
        this.lastPage = lastPage;
    }

    public String getPrevPage() {
		return mPrevPage;
	}

    /**
     * Stores the previous-page string that getPrevPage reads back; unlike the other page setters,
     * its name spells the word out in full.
     */
    public void setPreviousPage(String mPrevPage) {
        this.mPrevPage = mPrevPage;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }

    @Override
    public String toString() {
        return "NavigationNodeDescription{" +
                "mSelfSummary=" + mSelfSummary +
                ", mParentSummary=" + mParentSummary +
                ", mItems=" + mItems +
                ", mImageInfo=" + mImageInfo +
                ", firstPage='" + firstPage + '\'' +
                ", nextPage='" + nextPage + '\'' +
                ", lastPage='" + lastPage + '\'' +
                ", mPrevPage='" + mPrevPage + '\'' +
                ", mArtistName='" + mArtistName + '\'' +
                '}';
    }
}
