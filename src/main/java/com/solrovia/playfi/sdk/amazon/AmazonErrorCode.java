package com.solrovia.playfi.sdk.amazon;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of error codes for requests sent to Amazon music: CURL error codes, HTTP response
 * codes and PlayFi Amazon error codes.
 */
public enum AmazonErrorCode {
    //-- CURL Error codes
    UNKNOWN_ERROR(-1),
    SUCCESS(0),
    COULD_NOT_RESOLVE_HOST(6),
    CONNECTION_FAILED(7),
    OPERATION_TIMED_OUT(28),
    SSL_ERROR(35),
    //-- HTTP Response Codes
    AMAZON_REQ_ERROR_OK(200),
    AMAZON_REQ_ERROR_BAD_REQ(400),// Bad request with invalid parameters
    AMAZON_REQ_ERROR_UN_AUTH(401),
    AMAZON_REQ_ERROR_FAILED(402),
    AMAZON_REQ_ERROR_FORBIDDEN(403),
    AMAZON_REQ_ERROR_NOT_FIND(404),
    AMAZON_REQ_METHOD_NOT_ALLOWED(405),
    AMAZON_REQ_ERROR_SERVER_ERR(500),
    //-- PlayFi Amazon error codes
    PLAYFI_AMAZON_BROWSE_REQUEST_FAILED(-1), // same code as Unknown Error
    /**
     * Each code is -100 minus n. For example, -100 - 4 = -104 for RESPONSE_ERROR, and the series
     * runs from -101 to -113.
     */
    PLAYFI_AMAZON_INVALID_CREDENTIAL(-100 - 1),
    PLAYFI_AMAZON_INVALID_PARAMS(-100 - 2),
    PLAYFI_AMAZON_OUT_OF_MEMORY(-100 - 3),
    PLAYFI_AMAZON_RESPONSE_ERROR(-100 - 4),
    PLAYFI_AMAZON_JSON_ERROR(-100 - 5),
    PLAYFI_AMAZON_INVALID_REQUEST(-100 - 6),
    PLAYFI_AMAZON_INVALID_NATION(-100 - 7),
    PLAYFI_AMAZON_NOT_LOGGED_IN(-100 - 8),
    PLAYFI_AMAZON_NOT_INIT(-100 - 9),
    PLAYFI_AMAZON_JAVA_CLASS_NOT_FOUND(-100 - 10),
    PLAYFI_AMAZON_AUTHENTICATION_REQUIRED(-100 - 11),
    PLAYFI_AMAZON_TRACK_EXPIRED(-100 - 12),
    PLAYFI_AMAZON_SERVER_UNAVAILABLE(-100 - 13);

    //-- Statics
    private static final Map<Integer, AmazonErrorCode> CODE_LOOKUP = new HashMap<>();

    static {
        for (AmazonErrorCode error : values()) {
            CODE_LOOKUP.put(error.getCode(), error);
        }
    }

    //-- Members
    private final int code;

    //-- Initializers
    AmazonErrorCode(final int c) {
        code = c;
    }

    //-- Methods
    static AmazonErrorCode fromCode(final int val) {
        final AmazonErrorCode amznError = CODE_LOOKUP.get(val);
        // Any code not listed, such as HTTP 502, falls back to UNKNOWN_ERROR instead of null.
        return amznError == null ? UNKNOWN_ERROR : amznError;
    }

    int getCode() {
        return code;
    }
}
