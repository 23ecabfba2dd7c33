/*
 * Gives names to numeric results from three sources: transfer errors, HTTP status codes and
 * SDK-specific failures. fromCode turns a number back into a constant through a table that is
 * filled once, from all constants, when the enum class loads.
 */
package com.solrovia.playfi.sdk.juke;

import java.util.HashMap;
import java.util.Map;

public enum JukeErrorCode {
    SUCCESS(0),

    UNKNOWN_ERROR(-1),

    COULD_NOT_RESOLVE_HOST(6),
    CONNECTION_FAILED(7),
    NETWORK_TIMEOUT(28),
    SSL_ERROR(35),
    JUKE_REQ_ERROR_EMPTY_REPLY_FROM_SERVER(52),

    JUKE_WIFI_NOT_AVAILABLE(56),

    // Juke Request error codes
    JUKEBOX_REQ_ERROR_OK(200),
    JUKEBOX_REQ_ERROR_BAD_REQ(400),
    JUKEBOX_REQ_ERROR_UNAUTH(401),
    JUKEBOX_REQ_ERROR_FAILED(402),
    JUKEBOX_REQ_ERROR_FORBIDDEN(403),
    JUKEBOX_REQ_ERROR_NOT_FIND(404),
    JUKEBOX_REQ_METHOD_NOT_ALLOWED(405),
    JUKEBOX_REQ_ERROR_SERV_ERR(500),

    PLAYFI_JUKE_CLASS_NOT_FOUND(-100),
    PLAYFI_JUKE_DATA_NULL_FOUND(-99),
    PLAYFI_JUKE_INVALID_REQUEST(-98),
    PLAYFI_JUKE_JSON_ERROR(-97),
    PLAYFI_JUKE_RESPONSE_ERROR(-96),
    PLAYFI_JUKE_OUTOF_MEMORY(-95),
    PLAYFI_JUKE_INVALID_PARAMS(-94),
    PLAYFI_JUKE_INVALID_CREDENTIAL(-93),
    PLAYFI_JUKE_RESULTANT_STRING_NULL(-92),
    PLAYFI_JUKE_CHECK_API_CALLING_SEQUENCE(-91),
    PLAYFI_JUKE_DATABASE_OPEARATION_FAILED(100),
    PLAYFI_JUKE_REQ_ERROR_NOT_MODIFIED(304);

    private final int code;

    JukeErrorCode(int code) {
        this.code = code;
    }

    int getCode() {
        return code;
    }

    private static final Map<Integer, JukeErrorCode> BY_CODE = new HashMap<>();

    static {
        // Each code is used by only one constant. If two constants shared a code, the later one in
        // declaration order would replace the earlier one in this map.
        for (JukeErrorCode e: values()) {
            BY_CODE.put(e.getCode(), e);
        }
    }

    /**
     * An unmapped code (another HTTP status, another transfer error) is UNKNOWN_ERROR.
     */
    protected static JukeErrorCode fromCode(int code) {
        // For example, fromCode(404) gives JUKEBOX_REQ_ERROR_NOT_FIND, while fromCode(302) finds
        // no entry here.
        JukeErrorCode e = BY_CODE.get(code);
        if (e == null) {
            return UNKNOWN_ERROR;
        }
        return e;
    }
}
