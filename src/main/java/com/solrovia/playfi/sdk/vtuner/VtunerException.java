package com.solrovia.playfi.sdk.vtuner;

/**
 * Thrown when an error is detected while using V-Tuner services.
 */
public class VtunerException extends Exception {

    /**
     * The result is kept in its own field and read with getResult; no message or chained cause is
     * passed to Exception.
     */
    public VtunerException(VtunerResult cause) {
        this.cause = cause;
    }

    public void setResult(VtunerResult cause) {
        this.cause = cause;
    }

    public VtunerResult getResult() {
        return cause;
    }

    private VtunerResult cause;

}
