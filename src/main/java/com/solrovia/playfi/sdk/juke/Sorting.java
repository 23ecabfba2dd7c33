package com.solrovia.playfi.sdk.juke;

/**
 * Holder class for JUKE Sorting type installation.
 *
 * Representation of sorting type for content sorting.
 */
public enum Sorting {

	/**
	 * Declaration order fixes ordinal() and values(), so reordering changes both.
	 */
	LATEST_ADDED,
	ALPHABETICAL,
	RELEASE_DATE,
	EMPTY,
	POPULARITY,
	NEWEST;

}
