package com.solrovia.playfi.sdk.amazon;

/**
 * This enumeration is used to identify the type of playback event during the reporting process.
 */
public enum PlaybackEvent {
    START(0),
    STOP(1);

    private final int code;

    PlaybackEvent(int code) {
        this.code = code;
    }

    static PlaybackEvent fromCode(int code) {
        // Indexes values(), so each code must equal its declaration position; fromCode(1) is STOP.
        // Any other code throws.
        return PlaybackEvent.values()[code];
    }

    /**
     * Get the event code
     *
     * @return integer code
     */
    int getCode() {
        return code;
    }
}
