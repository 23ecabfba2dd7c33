package com.solrovia.playfi.sdk.pandora;

/**
 * The ExceptionCodes wrapper to get the failure errorCode.
 * 
 */
public class PandoraException extends Exception {

	/**
	 * Holds the ErrorCode
	 */
	private ErrorCode errorCode;

    /**
     * On this path errorCode is never set, so getErrorCode returns null.
     */
    public PandoraException(Exception e) { super(e); }

    /**
     * Instantiate a new typed exception.
     *
     * @param errorCode the ErrorCode to be typed.
     */
	PandoraException(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

    /**
     * Instantiate a new typed exception given a Pandora error. Note that the error
     * received from Pandora may be unknown to the Pandora SDK. In that case, create
     * an Internal Error exception.
     *
     * @param pandoraErrorCode the PandoraErrorCode to be typed.
     */
	PandoraException(int pandoraErrorCode) {
        // This is a linear scan over all constants, comparing against their current values.
        ErrorCode errorCode = null;
        for(ErrorCode code : ErrorCode.values()) {
            if(pandoraErrorCode == code.getValue()) {
                errorCode = code;
                break;
            }
        }

        if(errorCode != null) {
            this.errorCode = errorCode;
        } else {
            // An unrecognised code, for example 2001, becomes INTERNAL_ERROR. The shared constant
            // keeps its own value, so later lookups by number still find it.
            errorCode =  ErrorCode.INTERNAL_ERROR;
            this.errorCode = errorCode;
        }



	}
    /**
     * Getter for the Error code
     *
     * @return ErrorCode
     */
    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
