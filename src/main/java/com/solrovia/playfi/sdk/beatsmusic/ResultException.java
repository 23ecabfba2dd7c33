package com.solrovia.playfi.sdk.beatsmusic;

/**
 * Unchecked exception (the bridge throws it without declaring it); the failure kind travels in
 * errorCode.
 */
public class ResultException extends RuntimeException {

    private ResponseCode errorCode;

    public ResponseCode getErrorCode(){
        return this.errorCode;
    }

}
