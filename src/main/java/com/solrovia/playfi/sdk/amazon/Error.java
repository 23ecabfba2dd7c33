package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class handles the error data structure
 * Application layer should parse the Error response  and display it
 */
public class Error implements Serializable{


    /**
     * The error code defaults to 0 until setErrorCode runs, so 0 cannot be told apart from an
     * unset code.
     */
    private int     mErrorCode;
    /**
     * Both setErrorString and setExplanation write this field, so whichever runs last wins. It is
     * read back through getErrorString.
     */
    private String  mExplanation;
    private String  mTerse;
    private String  mBrief;
    /**
     * The array is stored and returned by reference. Changes a caller makes to the returned array
     * are visible through this object.
     */
    private ErrorOption[]    mErrorOptions;
    /**
     * This is a one-way flag: setShouldLogout only ever sets it to true, and nothing in this class
     * clears it.
     */
    private boolean mbShouldLogout;

    /**
     * Method which returns mErrorCode
     * @return int
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Method which sets mErrorCode
     * @param errorCode
     */
    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    /**
     * Method  which returns mExplanation
     * @return String
     */
    public String getErrorString() {
        return mExplanation;
    }

    /**
     * Method which sets mExplanation
     * @param errorString
     */
    public void setErrorString(String errorString) {
        this.mExplanation = errorString;
    }

    /**
     * Method which sets mExplanation
     * @param explanation
     */
    public void setExplanation(String explanation) {
        this.mExplanation = explanation;
    }

    /**
     * Method which returns mBrief
     * @return String
     */
    public String getBrief() {
        return mBrief;
    }

    /**
     * Method which sets mBrief
     * @param brief
     */
    public void setBrief(String brief) {
        this.mBrief = brief;
    }

    /**
     * Method which returns mErrorOptions
     * @return {@link ErrorOption[]}
     */
    public ErrorOption[] getOptions() {
        return mErrorOptions;
    }

    /**
     * Method which sets mErrorOptions
     * @param options
     */
    public void setOptions(ErrorOption[] options) {
        this.mErrorOptions = options;
    }

    /**
     * Method Which returns mbShouldLogout
     * @return boolean
     */
    public boolean shouldLogout() {
        return mbShouldLogout;
    }

    /**
     * Method which sets mbShouldLogout
     */
    public void setShouldLogout() {

        // Takes no argument; once called, shouldLogout reports true for the rest of this object's
        // life.
        mbShouldLogout = true;
    }

    /**
     * Method which returns mTerse
     * @return String
     */
    public String getTerse() {
       return mTerse;
    }

    /**
     * Method which sets mTerse
     * @param terse
     */
    public void setTerse(String terse) {
        this.mTerse = terse;
    }

    /**
     * Arrays.toString prints "null" for an unset options array instead of throwing, so this is
     * usable on partly filled errors.
     */
    @Override
    public String toString() {
        return "Error{" +
                "mErrorCode=" + mErrorCode +
                ", mExplanation='" + mExplanation + '\'' +
                ", mTerse='" + mTerse + '\'' +
                ", mBrief='" + mBrief + '\'' +
                ", mErrorOptions=" + Arrays.toString(mErrorOptions) +
                ", mbShouldLogout=" + mbShouldLogout +
                '}';
    }
}
