package com.solrovia.playfi.sdk.beatsmusic;

/**
 * Checked exception, so every method that throws it must declare it; the failure kind travels in
 * errorCode.
 */
public class ResultException extends Exception {

    private ResponseCode errorCode;

    public ResponseCode getErrorCode(){
        return this.errorCode;
    }

}
