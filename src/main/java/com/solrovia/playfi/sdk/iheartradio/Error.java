/*
 * Carries one error report as four mutable fields, two integer codes and two strings, each with a
 * getter and a setter. Instances sit inside the Error arrays of the result and data-set classes in
 * this package.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

/**
 * Within this package the simple name Error resolves to this class, not java.lang.Error, because a
 * same-package type takes precedence over java.lang's implicit import. Code elsewhere needs the
 * full name or an import.
 */
public class Error implements Serializable {

    private int         mCode;

    private String      mDescription;

    private int         mHttpCode;

    private String      mDebugInfo;

    public String getDescription() {
        return mDescription;
    }

    public int getCode() {
        return mCode;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public String getDebugInfo() { return mDebugInfo; }

    public void setCode(int code) {
        mCode = code;
    }

    public void setDebugInfo(String debugInfo) {
        mDebugInfo = debugInfo;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setHttpCode(int httpCode) {
        mHttpCode = httpCode;
    }

    @Override
    public String toString() {
        return "Error{" +
                "mCode=" + mCode +
                ", mDescription='" + mDescription + '\'' +
                ", mHttpCode=" + mHttpCode +
                ", mDebugInfo='" + mDebugInfo + '\'' +
                '}';
    }
}
