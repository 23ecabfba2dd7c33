package com.solrovia.playfi.sdk.iheartradio;

/**
 *
 * Enum for Live stations sort fields
 *
 */
public enum StationSortField {

    /**
     * Station name field
     */
    NAME,

    /**
     * Station last played field
     */
    LAST_PLAYED,
    /**
     * Station playcount field
     */
    PLAYCOUNT,

    /**
     * Station registered date field
     */
    REGISTERED_DATE;
}
