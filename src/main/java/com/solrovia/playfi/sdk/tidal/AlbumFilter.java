package com.solrovia.playfi.sdk.tidal;

/**
 * Which of an artist's albums: albums, EPs and singles, or the albums the artist appears on.
 */
public enum AlbumFilter {
    ALBUMS, EPSANDSINGLES, COMPILATIONS
}
