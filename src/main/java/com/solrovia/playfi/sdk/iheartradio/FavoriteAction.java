package com.solrovia.playfi.sdk.iheartradio;

/**
 * Whether to favorite or unfavorite an item.
 *
 */
public enum FavoriteAction {
    /**
     * Adding a constant ahead of these shifts their ordinal values.
     */
    FAVORITE,
    UNFAVORITE
}
