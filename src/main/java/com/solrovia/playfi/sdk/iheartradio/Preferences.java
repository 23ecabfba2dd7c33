/*
 * Holds a preferences result, three settings kept as strings plus an Error array, and is the type
 * savePreferences in the JNI wrapper returns.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Implements Serializable without an explicit serialVersionUID, so the JVM computes one from the
 * class's structure.
 */
public class Preferences implements Serializable {

    private Error[] mErrors;
    private String mCustomRadio;
    private String mPlayOnStartup;
    private String mFbPublishing;

    public Error[] getErrors() {
        return mErrors;
    }

    public void setErrors(Error[] errors) {
        mErrors = errors;
    }

    public String getCustomRadio() {
        return mCustomRadio;
    }

    public void setCustomRadio(String customRadio) {
        mCustomRadio = customRadio;
    }

    public String getPlayOnStartup() {
        return mPlayOnStartup;
    }

    public void setPlayOnStartup(String playOnStartup) {
        mPlayOnStartup = playOnStartup;
    }

    public String getFbPublishing() {
        return mFbPublishing;
    }

    public void setFbPublishing(String fbPublishing) {
        mFbPublishing = fbPublishing;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array, so toString also works before setErrors
        // has been called.
        return "Preferences{" +
                "mErrors=" + Arrays.toString(mErrors) +
                ", mCustomRadio='" + mCustomRadio + '\'' +
                ", mPlayOnStartup='" + mPlayOnStartup + '\'' +
                ", mFbPublishing='" + mFbPublishing + '\'' +
                '}';
    }
}
