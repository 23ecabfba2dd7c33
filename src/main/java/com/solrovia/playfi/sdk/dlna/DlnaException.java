/*
 * Checked exception for DLNA operations that can carry a DlnaErrorCode. The constructors set only
 * the cause; the code is attached afterwards by setErrorEnum, which logs the raw integer and maps
 * it to an enum constant. The accepted codes fall into groups: HTTP-style statuses such as 400,
 * 404 and 503, the small positive codes 6 and 28 plus 411 for network errors, and negative codes
 * from -1 to -7 and from -87 to -107.
 */
package com.solrovia.playfi.sdk.dlna;

/**
 * Dlna Error handlers for dlna error enums.
 */
public class DlnaException extends Exception {
    /**
     * Null until setErrorEnum receives a code that has a case, so getErrorEnum can return null.
     */
    private DlnaErrorCode mDlnaErrorEnum;

    public DlnaException(Exception exception) {
        // Wraps another exception as the cause; no error code is set.
        super(exception);
    }

    public DlnaException() {
        super();
    }

    public DlnaErrorCode getErrorEnum() {
        return mDlnaErrorEnum;
    }

    /**
     * May be called more than once; each mapped code overwrites the previous one.
     */
    public void setErrorEnum(int elem) {
        // The raw code is logged before mapping, so unmapped codes still appear in the debug log.
        DlnaLogger.logDebug("DlnaException", "DLNA setErrorEnum = " + elem);
        // Lookup by exact value: 401 yields PLAYFI_DLNA_EXPIRED_TOKEN and -93 yields
        // PLAYFI_MEDIALIST_EMPTY. There is no default branch, so an unlisted value such as 402 or
        // -102 leaves the earlier code unchanged.
        switch (elem) {
            case 200:
                mDlnaErrorEnum = DlnaErrorCode.SUCCESS;
                break;
            case 400:
                mDlnaErrorEnum = DlnaErrorCode.DLNA_BAD_REQUEST;
                break;
            case 401:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_DLNA_EXPIRED_TOKEN;
                break;
            case 403:
                mDlnaErrorEnum = DlnaErrorCode.DLNA_BAD_OAUTH_REQUEST;
                break;
            case 404:
                mDlnaErrorEnum = DlnaErrorCode.DLNA_NOT_FOUND;
                break;
            case 405:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_DLNA_BAD_REQUEST_METHOD;
                break;
            case 410:
                mDlnaErrorEnum = DlnaErrorCode.DLNA_GONE;
                break;
            case 420:
                mDlnaErrorEnum = DlnaErrorCode.DLNA_CALM;
                break;
            case 500:
                mDlnaErrorEnum = DlnaErrorCode.DLNA_INTERNAL_SERVER_ERROR;
                break;
            case 503:
                mDlnaErrorEnum = DlnaErrorCode.DLNA_SERVICE_UNAVAILABLE;
                break;
            case 504:
                mDlnaErrorEnum = DlnaErrorCode.DLNA_GATEWAY_TIMEOUT;
                break;
            case 507:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_DLNA_OVER_STORAGE_QOUTA;
                break;
            case 6:
                mDlnaErrorEnum = DlnaErrorCode.COULDNOT_RESOLVE_HOST;
                break;
            case 28:
                mDlnaErrorEnum = DlnaErrorCode.NETWORK_TIMEOUT;
                break;
            // 411 is grouped with the network codes and maps to NETWORK_ERROR rather than to an
            // HTTP-named constant.
            case 411:
                mDlnaErrorEnum = DlnaErrorCode.NETWORK_ERROR;
                break;
            case -1:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_DLNA_INVALID_REQUEST;
                break;
            case -2:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_DLNA_INVALID_PARAMS;
                break;
            case -3:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_DLNA_RESPONSE_ERROR;
                break;
            case -4:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_DLNA_JSON_ERROR;
                break;
            case -5:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_DLNA_OUTOF_MEMORY;
                break;
            case -6:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_DLNA_ROOT_NOTSET;
                break;
            case -7:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_DLNA_ACCESS_DENIED;
                break;
            // The negative codes jump from -7 to -87 and from -101 to -107; values in those gaps
            // hit no case.
            case -87:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_SERVER_SELECTION_FAILED;
                break;
            case -88:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_SERVER_CONNECTING_FAILED;
                break;
            case -89:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_BROSER_RESPONSE_NULL;
                break;
            case -90:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_CONTENTID_NULL;
                break;
            case -91:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_BROWSER_ERROR;
                break;
            case -92:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_MEMORY_ALLOCATION_FAILED;
                break;
            case -93:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_MEDIALIST_EMPTY;
                break;
            case -94:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_SEARCH_FAILED;
                break;
            case -95:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_INIT_FAILED;
                break;
            case -96:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_REGISTER_FAILED;
                break;
            case -97:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_INVALID_PARAMS;
                break;
            case -98:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_OBJECT_CREATATION_FAILED;
                break;
            case -99:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_MALLOC_FAILED;
                break;
            case -100:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_FAILED;
                break;
            case -101:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_DLNA_INVALID_CREDENTIAL;
                break;
            case -107:
                mDlnaErrorEnum = DlnaErrorCode.PLAYFI_DLNA_UNAVAILABLE_COUNTRY;
                break;
        }
    }
}
