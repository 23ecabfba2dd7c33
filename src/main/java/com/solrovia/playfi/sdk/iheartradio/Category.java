/*
 * Holds a category's count, id, name, description and an array of ShowRestValue in a mutable
 * Serializable bean, with a toString that prints the shows through Arrays.toString.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class Category implements Serializable {
	private int mCategoryCount;
	private int mCategoryId;
	private String mName;
	private String mDescription;
	/**
	 * The array is stored and returned by reference, and serializing a Category succeeds only if
	 * every ShowRestValue in it is serializable or null.
	 */
	private ShowRestValue[] mShows;

	public int getCategoryCount() {
		return mCategoryCount;
	}

	public void setCategoryCount(int categoryCount) {
		this.mCategoryCount = categoryCount;
	}

	public int getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(int categoryId) {
		this.mCategoryId = categoryId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public ShowRestValue[] getShows() {
		return mShows;
	}

	public void setShows(ShowRestValue[] shows) {
		this.mShows = shows;
	}

	@Override
	public String toString() {
		return "Category{" +
				"mCategoryCount=" + mCategoryCount +
				", mCategoryId=" + mCategoryId +
				", mName='" + mName + '\'' +
				", mDescription='" + mDescription + '\'' +
				", mShows=" + Arrays.toString(mShows) +
				'}';
	}
}
