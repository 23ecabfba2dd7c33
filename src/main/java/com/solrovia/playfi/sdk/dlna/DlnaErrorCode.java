/*
 * Enumerates the outcome codes for the DLNA layer. SUCCESS comes first, then the DLNA_ statuses,
 * then the PLAYFI_DLNA_ request, credential and parsing errors, the network errors, more
 * PLAYFI_DLNA_ access and storage errors, and the generic PLAYFI_ failures. The constants carry no
 * fields, so each one is told apart only by its name and its position (ordinal) in this list.
 */
package com.solrovia.playfi.sdk.dlna;

public enum DlnaErrorCode {
    SUCCESS,
    DLNA_BAD_REQUEST,
    DLNA_BAD_OAUTH_REQUEST,
    DLNA_NOT_FOUND,
    DLNA_GONE,
    DLNA_CALM,
    DLNA_INTERNAL_SERVER_ERROR,
    DLNA_SERVICE_UNAVAILABLE,
    DLNA_GATEWAY_TIMEOUT,

    /**
     * From here on the codes use the PLAYFI_DLNA_ or PLAYFI_ prefix, which sets them apart from
     * the DLNA_ statuses above.
     */
    PLAYFI_DLNA_INVALID_CREDENTIAL,
    /* required parameters are missing */
    PLAYFI_DLNA_INVALID_PARAMS,
    PLAYFI_DLNA_OUTOF_MEMORY,
    /* unexpected error from playfi server*/
    PLAYFI_DLNA_RESPONSE_ERROR,
    /* Json parsing error*/
    PLAYFI_DLNA_JSON_ERROR,
    /* invalid request */
    PLAYFI_DLNA_INVALID_REQUEST,
    PLAYFI_DLNA_UNAVAILABLE_COUNTRY,

    /**************************** NETWORK ERRORS ********************************/
    NETWORK_TIMEOUT,
    COULDNOT_RESOLVE_HOST,
    NETWORK_ERROR,

    /**
     * These PLAYFI_DLNA_ codes are declared after the network group, so their ordinals come after
     * NETWORK_ERROR.
     */
    PLAYFI_DLNA_ROOT_NOTSET,
    PLAYFI_DLNA_ACCESS_DENIED,
    PLAYFI_DLNA_EXPIRED_TOKEN,
    PLAYFI_DLNA_BAD_REQUEST_METHOD,
    PLAYFI_DLNA_OVER_STORAGE_QOUTA,

    /**************************** GENERIC ERRORS ********************************/
    PLAYFI_FAILED,
    PLAYFI_MALLOC_FAILED,
    PLAYFI_OBJECT_CREATATION_FAILED,
    PLAYFI_INVALID_PARAMS,
    PLAYFI_REGISTER_FAILED,
    PLAYFI_INIT_FAILED,
    PLAYFI_SEARCH_FAILED,
    PLAYFI_MEDIALIST_EMPTY,
    PLAYFI_MEMORY_ALLOCATION_FAILED,
    PLAYFI_BROWSER_ERROR,
    PLAYFI_CONTENTID_NULL,
    PLAYFI_BROSER_RESPONSE_NULL,
    PLAYFI_SERVER_CONNECTING_FAILED,
    PLAYFI_SERVER_SELECTION_FAILED,
}
