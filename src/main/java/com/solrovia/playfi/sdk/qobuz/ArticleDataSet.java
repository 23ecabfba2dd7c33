/*
 * Holds an array of ArticleEntity items alongside offset, limit and total values stored as given,
 * through accessors that neither check nor copy. Nothing here relates those numbers to each other
 * or to the array.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;
import java.util.Arrays;

public class ArticleDataSet implements Serializable {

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

	public ArticleEntity[] getItems() {
		return this.mItems;
	}
	public void setItems(ArticleEntity[] items) {
		this.mItems = items;
	}

	/**
	 * Set independently of the items array, so it need not equal its length.
	 */
	public int getItemsCount() {
		return this.mItemsCount;
	}
	public void setItemsCount(int itemsCount) {
		this.mItemsCount = itemsCount;
	}

	private int mOffset, mLimit, mTotal;
	private ArticleEntity[] mItems;
	private int mItemsCount;

	@Override
	public String toString() {
		// Arrays.toString prints each article with its full toString, including content text, so
		// the output can be long; a null array prints as null.
		return "ArticleDataSet{" + "mOffset=" + mOffset + ", " + "mLimit=" + mLimit + ", " + "mTotal=" + mTotal + ", " + "mItems=" + Arrays.toString(mItems) + ", "
				+ "mItemsCount=" + mItemsCount + '}';
	}
}
