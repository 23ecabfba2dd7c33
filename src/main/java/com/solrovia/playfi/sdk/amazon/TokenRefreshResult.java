package com.solrovia.playfi.sdk.amazon;

/**
 * Result states of an access token refresh.
 */
public enum TokenRefreshResult {
    /**
     * Codes 0 to 2 follow declaration order.
     */
    RETRY_FOR_FRESH_TOKEN_ENUM(0),

    RECEIVED_FRESH_TOKEN_SUCCESSFULLY(1),

    FAILED_TO_RECEIVE_FRESH_TOKEN(2);

    private final int code;

    TokenRefreshResult(int code) {
        this.code = code;
    }

}
