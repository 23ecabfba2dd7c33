/*
 * Checked exception carrying a TidalResultCode and an Error value. Either one may stay null if it
 * is never set.
 */
package com.solrovia.playfi.sdk.tidal;

public class TidalException extends Exception {
    private TidalResultCode mTidalErrorEnum;
    private Error mError;

    public TidalResultCode getErrorEnum() {
        return mTidalErrorEnum;
    }

    public void setErrorEnum(TidalResultCode tidalErrorEnum) {
        this.mTidalErrorEnum = tidalErrorEnum;
    }

    /**
     * Converts the number through TidalResultCode.fromValue; what an unknown number yields depends
     * on that method.
     */
    public void setErrorEnum(int errorNumber) {

        mTidalErrorEnum = TidalResultCode.fromValue(errorNumber);
    }

    public Error getError() {

        return mError;
    }

    public void setError(Error error) {

        mError = error;
    }
}
