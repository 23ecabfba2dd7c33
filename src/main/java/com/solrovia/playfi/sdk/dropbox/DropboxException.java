/*
 * Carries an error category alongside the usual exception message or cause. Native code receives
 * an instance and calls setErrorEnum with an integer code. The Java wrappers then treat a non-null
 * getErrorEnum as a failure and throw the instance.
 */
package com.solrovia.playfi.sdk.dropbox;

public class DropboxException extends Exception {
    /**
     * Stays null until setErrorEnum is called with a code listed in its switch.
     */
    private DropboxErrorCode mDropboxErrorEnum;

    /**
     * Wraps another exception as the cause; the category stays null until it is set.
     */
    public DropboxException(Exception exception) {
        super(exception);
    }

    public DropboxException() {
        super();
    }

    public DropboxException(String message) {
        super(message);
    }

    public DropboxErrorCode getErrorEnum() {
        return mDropboxErrorEnum;
    }

    /**
     * Maps integer codes to categories. Negative codes map to the PLAYFI_DROPBOX errors, and most
     * others map to HTTP-style status names: for example, 401 gives PLAYFI_DROPBOX_EXPIRED_TOKEN
     * and 507 gives PLAYFI_DROPBOX_OVER_STORAGE_QOUTA.
     */
    public void setErrorEnum(int errorEnumcode) {
        switch (errorEnumcode) {
            case -7:
                mDropboxErrorEnum = DropboxErrorCode.PLAYFI_DROPBOX_ACCESS_DENIED;
                break;
            case -6:
                mDropboxErrorEnum = DropboxErrorCode.PLAYFI_DROPBOX_ROOT_NOTSET;
                break;
            case -5:
                mDropboxErrorEnum = DropboxErrorCode.PLAYFI_DROPBOX_OUTOF_MEMORY;
                break;
            case -4:
                mDropboxErrorEnum = DropboxErrorCode.PLAYFI_DROPBOX_JSON_ERROR;
                break;
            case -3:
                mDropboxErrorEnum = DropboxErrorCode.PLAYFI_DROPBOX_RESPONSE_ERROR;
                break;
            case -2:
                mDropboxErrorEnum = DropboxErrorCode.PLAYFI_DROPBOX_INVALID_PARAMS;
                break;
            case -1:
                mDropboxErrorEnum = DropboxErrorCode.PLAYFI_DROPBOX_INVALID_REQUEST;
                break;
            case -107:
                mDropboxErrorEnum = DropboxErrorCode.PLAYFI_DROPBOX_UNAVAILABLE_COUNTRY;
                break;
            case -101:
                mDropboxErrorEnum = DropboxErrorCode.PLAYFI_DROPBOX_INVALID_CREDENTIAL;
                break;
            // The small positive codes 28 and 6 sit among the negatives and HTTP statuses and map
            // to the timeout and host lookup categories.
            case 28:
                mDropboxErrorEnum = DropboxErrorCode.NETWORK_TIMEOUT;
                break;
            case 6:
                mDropboxErrorEnum = DropboxErrorCode.COULDNOT_RESOLVE_HOST;
                break;
            case 200:
                mDropboxErrorEnum = DropboxErrorCode.SUCCESS;
                break;
            case 400:
                mDropboxErrorEnum = DropboxErrorCode.DROPBOX_BAD_REQUEST;
                break;
            case 401:
                mDropboxErrorEnum = DropboxErrorCode.PLAYFI_DROPBOX_EXPIRED_TOKEN;
                break;
            case 403:
                mDropboxErrorEnum = DropboxErrorCode.DROPBOX_BAD_OAUTH_REQUEST;
                break;
            case 404:
                mDropboxErrorEnum = DropboxErrorCode.DROPBOX_NOT_FOUND;
                break;
            case 405:
                mDropboxErrorEnum = DropboxErrorCode.PLAYFI_DROPBOX_BAD_REQUEST_METHOD;
                break;
            case 410:
                mDropboxErrorEnum = DropboxErrorCode.DROPBOX_GONE;
                break;
            case 411:
                mDropboxErrorEnum = DropboxErrorCode.NETWORK_ERROR;
                break;
            case 420:
                mDropboxErrorEnum = DropboxErrorCode.DROPBOX_CALM;
                break;
            case 500:
                mDropboxErrorEnum = DropboxErrorCode.DROPBOX_INTERNAL_SERVER_ERROR;
                break;
            case 503:
                mDropboxErrorEnum = DropboxErrorCode.DROPBOX_SERVICE_UNAVAILABLE;
                break;
            case 504:
                mDropboxErrorEnum = DropboxErrorCode.DROPBOX_GATEWAY_TIMEOUT;
                break;
            case 507:
                mDropboxErrorEnum = DropboxErrorCode.PLAYFI_DROPBOX_OVER_STORAGE_QOUTA;
                break;
            // An unlisted code, such as 0 or 402, leaves the previous value unchanged. On a fresh
            // instance that value is null, so the code does not count as an error.
            default:
                break;

        }
    }
}
