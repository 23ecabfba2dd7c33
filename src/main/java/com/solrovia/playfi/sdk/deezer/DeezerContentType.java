package com.solrovia.playfi.sdk.deezer;

/**
 * The type of Deezer content.
 */
enum DeezerContentType {
    /**
     * Deprecated constants remain; removing one would shift the ordinals after it.
     */
    ALBUMS,
    ARTISTS,
    @Deprecated
    ARTIST_RADIO,
    CHARTS,
    @Deprecated
    FLOW,
    PLAYLIST,
    @Deprecated
    RADIO
}
