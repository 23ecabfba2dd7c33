package com.solrovia.playfi.sdk.dlna;

/**
 * Result of a native browse call; the native side sets it by code through
 * BrowseContentSuperSet.setResponseError (0 to 16 in this order). FAILURE is the UI's own result.
 */
public enum ResponseError {
    SUCCESS,
    ADD_DEVICE,
    REMOVE_DEVICE,
    BROWSE_RESPONSE,
    BROWSE_REQUEST_FAILED,
    REFRESH_DEVICE,
    DEVICE_ERROR,
    DEVICE_SUSCRIBE,
    EVENT_NOTIFICATION,
    MAX_CALL_BACK_RESP_TYPE,
    SERVER_REMOVED,
    CONTENT_MODIFIED,
    NO_AUDIO_FOUND,
    NO_AUDIO_FOUND_FOR_THIS_CALL,
    DATA_MORE_THAN_REQUESTED,
    UPNP_SOCKET_READ_WRITE_TIMEOUT,
    UPNP_SOCKET_CONNECT,
    FAILURE
}
