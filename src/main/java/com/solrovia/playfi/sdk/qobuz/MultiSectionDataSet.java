/*
 * Combines an optional search set and an optional discover set and reports their combined item
 * count. size() adds each present set's own size(), and a missing set counts as zero.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class MultiSectionDataSet implements Serializable {
	
	/**
	 * Fixed serialization version that Java checks when reading stored instances.
	 */
	private static final long serialVersionUID = 6659815594000988252L;

	private SearchDataSet mSearchDataSet;
	private DiscoverDataSet mDiscoverDataSet;
	
	/**
	 * Gets the size of the respective containing data sets.
	 * 
	 * @return Current data set size
	 */
	public int size() {		
		// For example, a search set reporting 5 and a discover set reporting 14 give 19; with both
		// null the result is 0.
		int size = 0;
		if( mSearchDataSet != null ) {
			size += mSearchDataSet.size();
		}
		
		if( mDiscoverDataSet != null ) {
			size += mDiscoverDataSet.size();
		}
		
		return size;
	}
	
	public SearchDataSet getSearchDataSet() {
		return mSearchDataSet;
	}
	
	public void setSearchDataSet(SearchDataSet mSearchDataSet) {
		this.mSearchDataSet = mSearchDataSet;
	}

	public DiscoverDataSet getDiscoverDataSet() {
		return mDiscoverDataSet;
	}

	public void setDiscoverDataSet(DiscoverDataSet mDiscoverDataSet) {
		this.mDiscoverDataSet = mDiscoverDataSet;
	}


}
