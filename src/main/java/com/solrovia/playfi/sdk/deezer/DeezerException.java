/*
 * Carries a Deezer error as an optional Error object and an error-code value, alongside the usual
 * Exception cause. The code can be given at construction or replaced later, either directly or
 * from a raw integer through DeezerErrorCode.fromCode.
 */
package com.solrovia.playfi.sdk.deezer;

/**
 * Exception to deal with DEEZER errors.
 */
public class DeezerException extends Exception {

    private static final long serialVersionUID = -3431835725978750059L;

    private Error mError;

    private DeezerErrorCode mDeezerErrorEnum;

    public DeezerException() {
        super();
    }

    public DeezerException(Exception e) {
        super(e);
    }

    public DeezerException(DeezerErrorCode deezerErrorEnum) {
        super();
        mDeezerErrorEnum = deezerErrorEnum;
    }

    public DeezerErrorCode getErrorEnum() {
        return mDeezerErrorEnum;
    }

    public void setErrorEnum(int errorCode) {
        mDeezerErrorEnum = DeezerErrorCode.fromCode(errorCode);
    }

    public void setErrorEnum(DeezerErrorCode deezerErrorEnum) {
        mDeezerErrorEnum = deezerErrorEnum;
    }

    public Error getError() {
        return mError;
    }

    /**
     * Package-private, so only classes in this package can attach the Error.
     */
    void setError(Error mError) {
        this.mError = mError;
    }

}
