package com.solrovia.playfi.sdk.googleplaymusic;

/**
 * Enumerator representing all possible Google Play Store content type
 */
public enum GooglePlayMusicContentType {
    /**
     * Field to represent Google Play store artists
     */
    ARTISTS(0),

    /**
     * Field to represent Google Play store albums
     */
    ALBUMS(1),

    /**
     * Field to represent Google Play store tracks
     */
    TRACKS(2);

    /**
     * Field to represent the value for each content type
     */
    private final int value;

    /**
     * Constructor for Google Play store content type
     *
     * @param value The value for each content type
     */
    GooglePlayMusicContentType(int value) {
        // search passes this number to the native layer, so each constant's value must match what
        // the native side expects there.
        this.value = value;
    }

    /**
     * Get method to retrieve the value
     *
     * @return The value for the enum item provided
     */
    public int getValue() {
        return value;
    }
}
