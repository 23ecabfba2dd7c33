package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

/**
 * One playback restriction that the service attaches to a stream URL, such as a sample-only
 * stream.
 */
public class RestrictionsCode implements Serializable {
    private String mCode;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }
}
