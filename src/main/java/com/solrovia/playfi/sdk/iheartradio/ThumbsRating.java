package com.solrovia.playfi.sdk.iheartradio;

/**
 *
 * Enum for rating track stations
 *
 */
public enum ThumbsRating {

    /**
     * A "Thumbs up" represents liking a station
     */
    THUMBS_UP(),

    /**
     * A "Thumbs down" represents disliking a station
     */
    THUMBS_DOWN();


    /**
     * Default constructor
     */
    ThumbsRating() {
    }
}
