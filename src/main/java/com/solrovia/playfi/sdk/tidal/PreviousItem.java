package com.solrovia.playfi.sdk.tidal;

/**
 * The order of tracks: of the favourite tracks, and of a playlist's tracks (INDEX is the playlist's own order).
 */
public enum PreviousItem {
    DATE, NAME, ARTIST, ALBUM, LENGTH, INDEX
}
