/*
 * A checked exception carrying a QobuzErrorCode and an Error object, both attached through setters
 * after construction because only the implicit default constructor exists.
 */
package com.solrovia.playfi.sdk.qobuz;

public class QobuzException extends Exception {
    private QobuzErrorCode mQobuzErrorEnum;
    private Error mError;

    public QobuzErrorCode getErrorEnum() {
        return mQobuzErrorEnum;
    }

    public void setErrorEnum(QobuzErrorCode errorEnum) {
        mQobuzErrorEnum = errorEnum;
    }

    /**
     * Maps the numeric code through QobuzErrorCode.fromCode and logs both the code and the result
     * to standard output on each call.
     */
    public void setErrorEnum(int errorCode) {
        mQobuzErrorEnum = QobuzErrorCode.fromCode(errorCode);
        System.out.println("Qobuz  setErrorEnum " + errorCode + " mQobuzErrorEnum = " + mQobuzErrorEnum );
    }

    public Error getError() {
        return mError;
    }

    public void setError(Error error) {
        mError = error;
    }

    @Override
    public String toString() {
        return "QobuzException{" +
                "mQobuzErrorEnum=" + mQobuzErrorEnum +
                ", mError=" + mError +
                '}';
    }
}
