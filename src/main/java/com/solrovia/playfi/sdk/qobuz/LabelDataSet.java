/*
 * Holds an array of Label with offset, limit, total and item-count integers. Each is set on its
 * own, and nothing ties the count to the array's length or to the other numbers.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class LabelDataSet implements Serializable {
	//LabelDataSet data

	private int mOffset;
	private int mLimit;
	private int mTotal;
	private Label[] mItems;
	private int		mItemsCount;

	public int getOffset() {
		return mOffset;
	}
	public void setOffset(int offset) {
		this.mOffset = offset;
	}
	public int getLimit() {
		return mLimit;
	}
	public void setLimit(int limit) {
		this.mLimit = limit;
	}
	public int getTotal() {
		return mTotal;
	}
	public void setTotal(int total) {
		this.mTotal = total;
	}
	/**
	 * Returns the stored array reference, so callers share and can change its elements.
	 */
	public Label[] getItems() {
		return mItems;
	}
	public void setItems(Label[] items) {
		this.mItems = items;
	}
	public int getItemsCount() {
		return mItemsCount;
	}
	public void setItemsCount(int  count) {
		this.mItemsCount = count;
	}
	@Override
	public String toString() {
		// Labels are printed element by element; a null array prints as "null".
		return "LabelDataSet{" +
				"mOffset=" + mOffset +
				", mLimit=" + mLimit +
				", mTotal=" + mTotal +
				", mItems=" + Arrays.toString(mItems) +
				", mItemsCount=" + mItemsCount +
				'}';
	}
}
