package com.solrovia.playfi.sdk.amazon;

/**
 * Enumeration for an Amazon Track ratings.
 */
public enum TrackRating {
    /**
     * getValue returns these lowercase strings; name() gives the upper-case constant instead.
     */
    THUMBS_UP("thumbs_up"), THUMBS_DOWN("thumbs_down"), NEUTRAL("neutral");

    private final String value;

    TrackRating(String value) {
        this.value = value;
    }

    /**
     * Get a String format of the rating.
     *
     * @return String
     */
    String getValue() {
        return value;
    }
}
