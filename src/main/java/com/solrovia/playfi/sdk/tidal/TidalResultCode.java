package com.solrovia.playfi.sdk.tidal;

/**
 * Outcome of a call to the TIDAL library. The native side reports a number (an HTTP status of the
 * service, or 0 for success); fromValue maps it, an unknown number to UNKNOWN_ERROR.
 */
public enum TidalResultCode {
    SUCCESS(0),
    UNKNOWN_ERROR(-1),
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    FORBIDDEN(403),
    NOT_FOUND(404),
    PRECONDITION_FAILED(412),
    SERVICE_UNAVAILABLE(503);

    private final int value;

    TidalResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TidalResultCode fromValue(int value) {
        for (TidalResultCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return UNKNOWN_ERROR;
    }
}
