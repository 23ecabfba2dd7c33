package com.solrovia.playfi.sdk.tidal;

/**
 * The kind of editorial list: featured (What's New), genres or moods. It crosses to the library as its ordinal.
 */
public enum SearchItem {
    FEATURED, GENRES, MOODS
}
