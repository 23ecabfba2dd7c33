package com.solrovia.playfi.sdk.tidal;

/**
 * The order of the favourite albums (the second argument of getFavoriteAlbums).
 */
public enum SdkLogger {
    DATE, NAME, ARTIST, RELEASE_DATE
}
