/*
 * Gives each error or status constant a fixed integer code and resolves codes back to constants
 * through a map built once at class initialization. Negative SDK codes, zero, libcurl numbers, a
 * database code and HTTP status numbers share one code space, so every code must stay unique.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of possible Qobuz error codes.
 */
public enum QobuzErrorCode {
    PLAYFI_QOBUZ_PLAYBACK_RESTRICTION(-101),
    PLAYFI_QOBUZ_CLASS_NOT_FOUND(-100),
    PLAYFI_QOBUZ_DATA_NULL_FOUND(-99),
    PLAYFI_QOBUZ_INVALID_REQUEST(-98),
    PLAYFI_QOBUZ_JSON_ERROR(-97),
    PLAYFI_QOBUZ_RESPONSE_ERROR(-96),
    PLAYFI_QOBUZ_OUTOF_MEMORY(-95),
    PLAYFI_QOBUZ_INVALID_PARAMS(-94),
    PLAYFI_QOBUZ_INVALID_CREDENTIAL(-93),
    PLAYFI_QOBUZ_RESULTANT_STRING_NULL(-92),
    PLAYFI_QOBUZ_CHECK_API_CALLING_SEQUENCE(-91),

    PLAYFI_QOBUZ_OPERATION_FAILED(-1),
    PLAYFI_QOBUZ_SUCCESS(0),

    // LibCurle errors
    LIBCURLE_COULDNT_RESOLVE_HOST(6),
    LIBCURLE_OPERATION_TIMEDOUT(28),
    LIBCURLE_SSL_CONNECT_ERROR(35),
    /**
     * 52 sits with the libcurl group and equals libcurl's code for an empty reply from the server.
     */
    PLAYFI_QOBUZ_REQ_ERROR_EMPTY_REPLY_FROM_SERVER(52),

    PLAYFI_QOBUZ_DATABASE_OPEARATION_FAILED(100),

    // Request/Protocol errors
    PLAYFI_QOBUZ_REQ_ERROR_OK(200),
    /**
     * These values equal the HTTP status codes of the same meaning, such as 404 for not found.
     */
    PLAYFI_QOBUZ_REQ_CREATED(201),
    PLAYFI_QOBUZ_REQ_ERROR_NOT_MODIFIED(304),
    PLAYFI_QOBUZ_REQ_ERROR_BAD_REQ(400),
    PLAYFI_QOBUZ_REQ_ERROR_UNAUTH(401),
    PLAYFI_QOBUZ_REQ_ERROR_FAILED(402),
    PLAYFI_QOBUZ_REQ_ERROR_NOT_FIND(404),
    PLAYFI_QOBUZ_REQ_ERROR_SERV_ERR(500);

    /**
     * If two constants shared a code, the later one in declaration order would replace the earlier
     * here, and fromCode would never return the earlier one.
     */
    private static final Map<Integer, QobuzErrorCode> CODE_MAP = new HashMap<Integer, QobuzErrorCode>();

    static {
        for (QobuzErrorCode qobuzError : QobuzErrorCode.values()) {
            CODE_MAP.put(qobuzError.getCode(), qobuzError);
        }
    }

    private final int code;

    QobuzErrorCode(int _code) {
        this.code = _code;
    }

    /**
     * Callable from within the package. A code with no constant, such as 3, throws
     * IllegalArgumentException.
     */
    protected static QobuzErrorCode fromCode(int code) {
        QobuzErrorCode error = CODE_MAP.get(code);
        if (error != null) {
            return error;
        } else {
            throw new IllegalArgumentException("Unknown enum value : " + code);
        }
    }

    int getCode() {
        return code;
    }
}
