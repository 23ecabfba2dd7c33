/*
 * Holds an array of Album items alongside offset, limit and total values stored as given, through
 * accessors that do no checks or copying. Nothing here relates those numbers to each other or to
 * the array.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class AlbumDataSet implements Serializable {

	public int getOffset() {
		return this.mOffset;
	}
	public void setOffset(int offset) {
		this.mOffset = offset;
	}

	public int getLimit() {
		return this.mLimit;
	}
	public void setLimit(int limit) {
		this.mLimit = limit;
	}

	public int getTotal() {
		return this.mTotal;
	}
	public void setTotal(int total) {
		this.mTotal = total;
	}

	public Album[] getItems() {
		return this.mItems;
	}
	public void setItems(Album[] items) {
		this.mItems = items;
	}

	/**
	 * Set on its own, so it can differ from the items array length.
	 */
	public int getItemsCount() {
		return this.mItemsCount;
	}
	public void setItemsCount(int itemsCount) {
		this.mItemsCount = itemsCount;
	}

	private int mOffset, mLimit, mTotal;
	private Album[] mItems;
	private int mItemsCount;

	@Override
	public String toString() {
		// Arrays.toString expands every Album with its full toString text, so the output grows
		// with the item count; a null array prints as null.
		return "AlbumDataSet{" + "mOffset=" + mOffset + ", " + "mLimit=" + mLimit + ", " + "mTotal=" + mTotal + ", " + "mItems=" + Arrays.toString(mItems) + ", " + "mItemsCount=" + mItemsCount + '}';
	}
}
