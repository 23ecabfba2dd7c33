package com.solrovia.playfi.sdk.qqmusic;

/**
 * The outcome of a request to the QQ Music service.
 */
public enum ErrorCode {
    SUCCESS,
    INTERNAL_ERROR,
    CONNECTION_TIMEOUT,
    UNKNOWN_HOST,
    SSL_PEER_UNVERIFIED,
    QQMUSIC_SERVER_NOT_REACHABLE,
    QQMUSIC_INVALID_SERVER_RESPONSE,
    /** The service answered ret 1011: it is not available (e.g. outside its region). */
    QQMUSIC_UNAVAILABLE
}
