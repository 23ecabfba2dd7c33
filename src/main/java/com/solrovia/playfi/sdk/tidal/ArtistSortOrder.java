package com.solrovia.playfi.sdk.tidal;

/**
 * The order of the favourite artists.
 */
public enum ArtistSortOrder {
    DATE, NAME
}
