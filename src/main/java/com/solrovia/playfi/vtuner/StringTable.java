/*
 * Shared static map from int keys to strings; it starts empty.
 */
package com.solrovia.playfi.vtuner;

public class StringTable {
	public static final android.util.SparseArray<String> names = new android.util.SparseArray<String>();

}
