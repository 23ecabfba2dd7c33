/*
 * Carries a RhapsodyStatus alongside an ordinary checked exception, so callers can read a typed
 * failure reason through getErrorEnum. The status is set after construction, either directly by
 * code in this package or from a numeric code through setErrorEnum(int), which maps transport
 * codes, HTTP statuses and negative package-specific codes onto status values. Neither constructor
 * sets a status, so getErrorEnum returns null until a setter runs.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

public class RhapsodyException extends Exception implements Serializable {

    private static final long serialVersionUID = 6245964887856924214L;

    private RhapsodyStatus mRhapsodyErrorEnum;

    /**
     * Keeps the given exception as the cause, so its stack trace stays available.
     */
    public RhapsodyException(Exception e) {
        super(e);
    }

    public RhapsodyException() {

    }

    /**
     * Package-private, so only classes in this package can assign a status directly; other code
     * must pass a numeric code to the public overload.
     */
    void setErrorEnum(RhapsodyStatus rhapsodyErrorEnum) {
        mRhapsodyErrorEnum = rhapsodyErrorEnum;
    }

    public RhapsodyStatus getErrorEnum() {
        return mRhapsodyErrorEnum;
    }

    /**
     * Picks a status by a switch on the code, and any code not listed falls to the default. For
     * example, 404 yields RHAPSODY_NOT_FOUND, while 405, 502 or 999 all yield
     * PLAYFI_RHAPSODY_INTERNAL_FAILURE, the same value as -1.
     */
    public void setErrorEnum(int error) {
        switch (error){
        	// Codes 6 and 7 share one branch through fall-through, so both map to
        	// COULDNOT_RESOLVE_HOST.
        	case 6:
        	case 7:
        		mRhapsodyErrorEnum = RhapsodyStatus.COULDNOT_RESOLVE_HOST;
        		break;
        	case 28:
        		mRhapsodyErrorEnum = RhapsodyStatus.NETWORK_TIMEOUT;
        		break;
            // A 200 also gets a status, SUCCESS, so an exception built from a success code still
            // holds a non-null status.
            case 200:
                mRhapsodyErrorEnum = RhapsodyStatus.SUCCESS;
                break;
            /* Resource error conditions */
            case 400:
                mRhapsodyErrorEnum = RhapsodyStatus.RHAPSODY_BAD_REQUEST;
                break;
            case 401:
                mRhapsodyErrorEnum = RhapsodyStatus.RHAPSODY_REQ_ERROR_UNAUTH;
                break;
            case 402:
            	mRhapsodyErrorEnum = RhapsodyStatus.RHAPSODY_REQ_ERROR_FAILED;
            	break;
            case 403:
                mRhapsodyErrorEnum = RhapsodyStatus.RHAPSODY_FORBIDDEN;
                break;
            case 404:
                mRhapsodyErrorEnum = RhapsodyStatus.RHAPSODY_NOT_FOUND;
                break;
            case 410:
                mRhapsodyErrorEnum = RhapsodyStatus.RHAPSODY_GONE;
                break;
            case 411:
                mRhapsodyErrorEnum = RhapsodyStatus.NETWORK_ERROR;
                break;
            case 420:
                mRhapsodyErrorEnum = RhapsodyStatus.RHAPSODY_CALM;
                break;
            /* End of Resource error conditions */
            /* Server Error Conditions */
            case 500:
                mRhapsodyErrorEnum = RhapsodyStatus.RHAPSODY_INTERNAL_SERVER_ERROR;
                break;
            case 503:
                mRhapsodyErrorEnum = RhapsodyStatus.RHAPSODY_SERVICE_UNAVAILABLE;
                break;
            case 504:
                mRhapsodyErrorEnum = RhapsodyStatus.RHAPSODY_GATEWAY_TIMEOUT;
                break;
            /* End of Server Error Conditions */
            /* PlayFi specific errors */
            case -1:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_INTERNAL_FAILURE;
                break;
            case -101:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_INVALID_CREDENTIAL;
                break;
            case -102:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_INVALID_PARAMS;
                break;
            case -103:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_OUTOF_MEMORY;
                break;
            case -104:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_RESPONSE_ERROR;
                break;
            case -105:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_JSON_ERROR;
                break;
            case -106:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_INVALID_REQUEST;
                break;
            case -107:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_UNAVAILABLE_COUNTRY;
                break;
            case -108:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_NOT_LOGGEDIN;
                break;
            case -109:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_PLAYLIST_SUBSCRIPTION_FAILED;
                break;
            case -110:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_RATING_UPDATE_FAILED;
                break;
            case -111:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RAHPSODY_USER_DOES_NOT_EXIST;
                break;
            case -112:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RAHPSODY_INCORRECT_PASSWORD;
                break;
            case -113:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RAHPSODY_NO_USER_NAME_OR_PASSWORD_PASSED_IN;
                break;
            case -114:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_REMOVE_TRACK_FAILED;
                break;
            case -115:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_REMOVE_ALBUM_FAILED;
                break;
            case -116:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_PLAYLIST_UNSUBSCRIPTION_FAILED;
                break;
            // The default ensures the field is non-null after this method returns, whatever the
            // input code.
            default:
                mRhapsodyErrorEnum = RhapsodyStatus.PLAYFI_RHAPSODY_INTERNAL_FAILURE;
                break;
            /* End of PlayFi specific errors */
        }



    }
}
