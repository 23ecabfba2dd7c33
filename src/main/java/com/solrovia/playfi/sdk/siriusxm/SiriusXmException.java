package com.solrovia.playfi.sdk.siriusxm;

/**
 * This class extends Exception and carries a SiriusXmError.
 */
public class SiriusXmException extends Exception {

    private SiriusXmError error;

    /**
     * No message is passed to Exception, so getMessage returns null. A null error is stored as
     * given.
     */
    public SiriusXmException(SiriusXmError error) {
        this.error = error;
    }

    public SiriusXmError getError() {
        return this.error;
    }


}
