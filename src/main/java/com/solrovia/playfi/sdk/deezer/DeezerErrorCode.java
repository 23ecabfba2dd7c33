package com.solrovia.playfi.sdk.deezer;

/**
 * Result of a Deezer call: success, an error code of the service's web API (the "code" of its "error" answer), or
 * one of the app's own.
 */
public enum DeezerErrorCode {
    PLAYFI_DEEZER_SUCCESS(0),
    PLAYFI_DEEZER_UNKNOWN_ERROR(1),
    PLAYFI_DEEZER_NETWORK_ERROR(2),
    PLAYFI_DEEZER_INVALID_CREDENTIALS(3),
    PLAYFI_DEEZER_NOT_LOGGED_IN(300),
    PLAYFI_DEEZER_DATA_NOT_FOUND(800),
    PLAYFI_DEEZER_ARTIST_NO_RADIO(801),
    PLAYFI_DEEZER_PLAYBACK_FAILED(802);

    private final int code;

    DeezerErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The constant of a code; PLAYFI_DEEZER_UNKNOWN_ERROR for a code that none has.
     */
    public static DeezerErrorCode fromCode(int code) {
        for (DeezerErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return PLAYFI_DEEZER_UNKNOWN_ERROR;
    }
}
