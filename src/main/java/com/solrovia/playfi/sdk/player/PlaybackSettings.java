package com.solrovia.playfi.sdk.player;

/**
 * How a zone plays.
 */
public class PlaybackSettings {

    /**
     * STANDARD: nothing plays; LOCAL: the phone streams the audio to the speakers.
     */
    public enum PlaybackMode {
        STANDARD, LOCAL
    }
}
