/*
 * Carries a code string, an integer duration and an array of Error values, with no validation on
 * any setter.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;

public class CodeDataSet implements Serializable{

    /**
     * The array reference is stored and returned as is, not copied, so a caller that edits it
     * changes this object. toString prints an unset array as "mErrors=null".
     */
    private Error mErrors[];
    private int mDuration;
    private String mCode;

    public String getCode(){return mCode;}

    public void setCode(String code){mCode = code;}

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public Error[] getErrors() {
        return mErrors;
    }

    public void setErrors(Error[] errors) {
        mErrors = errors;
    }

    @Override
    public String toString() {
        return "CodeDataSet{" +
                "mCode='" + mCode + '\'' +
                ", mErrors=" + Arrays.toString(mErrors) +
                ", mDuration=" + mDuration +
                '}';
    }
}
