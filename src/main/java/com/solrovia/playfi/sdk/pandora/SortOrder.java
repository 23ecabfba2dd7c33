package com.solrovia.playfi.sdk.pandora;

/**
 * Enumerates the two possible sort options for a station list request
 *
 */
public enum SortOrder {

    /**
     * Station list to be sorted alphabetically
     */
    SORT_ALPHABETICALLY,

    /**
     * Station list to be sorted by recently played
     */
    SORT_RECENTLY_PLAYED

}
