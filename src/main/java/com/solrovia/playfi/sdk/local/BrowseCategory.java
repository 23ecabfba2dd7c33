package com.solrovia.playfi.sdk.local;

/**
 * An enumeration of supported browsing categories.
 */
public enum BrowseCategory {
    /**
     * Songs category
     */
    SONGS,
    /**
     * Artists category
     */
    ARTISTS,
    /**
     * Albums category
     */
    ALBUMS,
    /**
     * Genres category
     */
    GENRES,
    /**
     * Folders category
     */
    FOLDERS,
    /**
     * Playlists category
     */
    PLAYLISTS,
    /**
     * Podcasts category
     */
    PODCASTS,
    /**
     * Search category
     */
    SEARCH
}
