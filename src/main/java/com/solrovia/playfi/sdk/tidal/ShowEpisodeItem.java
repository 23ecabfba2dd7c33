package com.solrovia.playfi.sdk.tidal;

/**
 * The order of playlists: of the favourite playlists and of the user's own.
 */
public enum ShowEpisodeItem {
    DATE, NAME
}
