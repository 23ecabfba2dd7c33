package com.solrovia.playfi.sdk.controller;

/**
 * The public enum that represents the sort order for Zones when the zone list is requested.
 */

public enum ZoneSortOrder {
    /** The default sort order */
    DEFAULT,
    /** Only alphabetical order */
    ALPHABETICAL,
    /** Connected zone placed at the top of the list */
    CONNECTED_TO_ZONE
}
