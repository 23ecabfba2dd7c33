/*
 * Wraps failures in an unchecked exception that also carries a result constant. Callers create it
 * with or without a cause. They then pass a constant to the protected setter, or pass a numeric
 * code to the public setter, which looks the code up in a fixed switch. getIHeartRadioErrorEnum
 * returns whatever the last successful assignment stored.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * Unchecked exception carrying an IHeartRadioResult. The result is null after either constructor and
 * stays null until one of the setErrorEnum overloads assigns it.
 */
public class IHeartRadioException extends RuntimeException {

    /** {@link IHeartRadioResult} that represents the error that occurred. */
    private IHeartRadioResult mIHeartRadioErrorEnum;

    /** Creates a new {@code IHeartRadioException}. */
    public IHeartRadioException() { }

    /**
     * Creates a new {@code IHeartRadioException}.
     *
     * @param err {@link Exception} that occurred.
     */
    public IHeartRadioException(final Exception err) {
        // Throwable(Throwable) records err as the cause and uses err.toString() as this
        // exception's message, so getMessage shows the wrapped exception's class and text.
        super(err);
    }

    /**
     * Used to obtain the {@link IHeartRadioResult} that represents the error that occurred.
     *
     * @return {@link IHeartRadioResult} that represents the error that occurred.
     */
    public IHeartRadioResult getIHeartRadioErrorEnum() {
        // Returns the last value stored by either overload. An unknown code passed to
        // setErrorEnum(int) does not clear it.
        return mIHeartRadioErrorEnum;
    }

    /**
     * Used to set the {@link IHeartRadioResult} that represents the error that occurred.
     *
     * @param errorEnum {@link IHeartRadioResult} that represents the error that occurred.
     */
    protected void setErrorEnum(final IHeartRadioResult errorEnum) {
        // Protected, so only subclasses and classes in this package can assign a constant
        // directly; other callers use the int overload. A null argument is stored as given.
        mIHeartRadioErrorEnum = errorEnum;
    }

    /**
     * Used to set the {@link IHeartRadioResult} that represents the error that occurred based on a given error code.
     *
     * @param errorCode Error code that occurred.
     */
    public void setErrorEnum(final int errorCode) {
        // The switch has no default case, so a code without a case, such as -17, 0 or 201, leaves
        // the stored result unchanged instead of resetting it. For example, setErrorEnum(404)
        // stores IHEARTRADIO_NOT_FOUND, and a following setErrorEnum(-17) keeps
        // IHEARTRADIO_NOT_FOUND.
        switch (errorCode) {
            // Codes -1 through -16 map one-to-one, in order, to the first sixteen constants below.
            // -17 has no case.
            case -1: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_INVALID_REQUEST;
                break;
            }
            case -2: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_INVALID_PARAMS;
                break;
            }
            case -3: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_RESPONSE_ERROR;
                break;
            }
            case -4: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_JSON_ERROR;
                break;
            }
            case -5: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_OUTOF_MEMORY;
                break;
            }
            case -6: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_ACCESS_DENIED;
                break;
            }
            case -7: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_AUTHORIZATION_ERROR;
                break;
            }
            case -8: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_JAVA_CLASS_NOT_FOUND;
                break;
            }
            case -9: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_UNEXPECTED_ARGUMENT;
                break;
            }
            case -10: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_INVALID_API_KEY;
                break;
            }
            case -11: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_INVALID_LONGITUDE;
                break;
            }
            case -12: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_INVALID_LATITUDE;
                break;
            }
            case -13: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_INVALID_STATEID;
                break;
            }
            case -14: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_INVALID_ZIPCODE;
                break;
            }
            case -15: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_INVALID_SEARCH_TYPE;
                break;
            }
            case -16: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_NULL_FOUND;
                break;
            }
            // The negative run resumes at -18 and -19.
            case -18: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_FAVORITE_SIZE_EXCEEDED;
                break;
            }
            case -19: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_FAVORITES_NOT_FOUND;
                break;
            }
            // 200 maps to SUCCESS, so an exception given this code carries a success result.
            case 200: {
                mIHeartRadioErrorEnum = IHeartRadioResult.SUCCESS;
                break;
            }
            // Each of 400, 401, 402, 403, 404, 410, 420, 500, 501, 503 and 504 maps to its own
            // constant. Codes between them that have no case, such as 405 or 502, leave the field
            // as it was.
            case 400: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_BAD_REQUEST;
                break;
            }
            case 401: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_REQ_ERROR_UNAUTH;
                break;
            }
            case 402: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_REQ_ERROR_FAILED;
                break;
            }
            case 403: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_FORBIDDEN;
                break;
            }
            case 404: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_NOT_FOUND;
                break;
            }
            case 410: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_GONE;
                break;
            }
            case 420: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_CALM;
                break;
            }
            case 500: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_INTERNAL_SERVER_ERROR;
                break;
            }
            case 501: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_INSUFFICIENT_DATA;
                break;
            }
            case 503: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_SERVICE_UNAVAILABLE;
                break;
            }
            case 504: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_GATEWAY_TIMEOUT;
                break;
            }
            // Java matches a case by its value, so the order of the cases does not matter. This
            // group placed after 504, and the small codes below, work the same wherever they
            // appear.
            case 101: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_INVALID_USER;
                break;
            }
            case 106: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_INVALID_PASSWORD;
                break;
            }
            case 115: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_INVALID_DEVICEID_OR_DEVICE_NAME;
                break;
            }
            // Any new case must use a value not already listed, because the compiler rejects a
            // duplicate case label in one switch.
            case 2: {
                mIHeartRadioErrorEnum = IHeartRadioResult.IHEARTRADIO_USER_LOGGED_OUT;
                break;
            }
            case 6: {
                mIHeartRadioErrorEnum = IHeartRadioResult.COULDNT_RESOLVE_HOST;
                break;
            }
            case 7: {
                mIHeartRadioErrorEnum = IHeartRadioResult.LIBCURLE_COULDNT_CONNECT;
                break;
            }
            case 28: {
                mIHeartRadioErrorEnum = IHeartRadioResult.OPERATION_TIMEDOUT;
                break;
            }
        }
    }
}
