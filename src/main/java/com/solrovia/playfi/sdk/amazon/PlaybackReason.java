package com.solrovia.playfi.sdk.amazon;

/**
 * This enumeration is used to identify the reason of a playback event during the reporting process.
 */
public enum PlaybackReason {

    /**
     * Codes run 0 to 17 in declaration order. fromCode depends on that, and stored reports keep
     * these codes, so reordering changes what saved rows mean.
     */
    USER_SELECT_TRACK(0),
    USER_SELECT_PLAYABLE(1),
    AUTO_ADVANCE(2),
    USER_ADVANCE(3),
    USER_ADVANCE_BACKWARD(4),
    USER_SEEK(5),
    RESUME(6),
    FINISH(7),
    USER_PAUSE(8),
    USER_STOP(9),
    USER_SEEK_STOP(10),
    SYSTEM_PAUSE(11),
    SYSTEM_STOP(12),
    USER_ADVANCE_STOP(13),
    USER_ADVANCE_BACKWARD_STOP(14),
    USER_INACTIVE(15),
    ERROR_REASON(16),
    BUFFER_UNDER_FLOW(17);

    private final int code;

    PlaybackReason(int code) {
        this.code = code;
    }

    /**
     * Gets the reason code for the request event.
     *
     * @return integer code
     */
    int getCode() {
        return code;
    }

    /**
     * Gets the event reason from the corresponding code.
     *
     * @param code the integer value of the reason being asked for.
     * @return {@link PlaybackReason} reason.
     */
    static PlaybackReason fromCode(int code) {
        // Code 18 or a negative code throws ArrayIndexOutOfBoundsException.
        return PlaybackReason.values()[code];
    }
}
