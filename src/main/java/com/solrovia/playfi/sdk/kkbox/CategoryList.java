/*
 * Serializable holder for a Category2 array and a count. The two are set separately, and nothing
 * here keeps the count equal to the array length.
 */
package com.solrovia.playfi.sdk.kkbox;

import java.io.Serializable;

public class CategoryList implements Serializable{
	private Category2 categories[];
	private int count;
	
	public Category2[] getCategories() {
		return categories;
	}

	public int getCount() {
		return count;
	}
	
	public void setCategories(Category2 categories[]) {
		this.categories = categories;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
