/*
 * Two sort directions: ascending and descending.
 */
package com.solrovia.playfi.sdk.tidal;

public enum SortOrder {
    ASC,
    DESC
}
