/*
 * Holds an array of AlbumCollection items alongside offset, limit and total values stored exactly
 * as given, through accessors that do no checks or copying. Nothing here relates those three
 * numbers to each other or to the array.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class AlbumCollectionDataSet implements Serializable {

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

	/**
	 * Getter and setter share the array reference rather than copying it.
	 */
	public AlbumCollection[] getItems() {
		return this.mItems;
	}
	public void setItems(AlbumCollection[] items) {
		this.mItems = items;
	}

	/**
	 * The item count is set separately, so it need not match the length of the items array.
	 */
	public int getItemsCount() {
		return this.mItemsCount;
	}
	public void setItemsCount(int itemsCount) {
		this.mItemsCount = itemsCount;
	}

	private int mOffset, mLimit, mTotal;
	private AlbumCollection[] mItems;
	private int mItemsCount;

	@Override
	public String toString() {
		// Each item is printed through Arrays.toString using its own toString, and a null array
		// prints as null.
		return "AlbumCollectionDataSet{" + "mOffset=" + mOffset + ", " + "mLimit=" + mLimit + ", " + "mTotal=" + mTotal + ", " + "mItems=" + Arrays.toString(mItems) + ", " + "mItemsCount=" + mItemsCount + '}';
	}
}
