package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Class handles the error option data structure
 * Application layer should parse the Error response  and display it
 */
public class ErrorOption implements Serializable{


    /**
     * This field is read and written only through getErrorCode and setErrorCode. There is no
     * accessor named after the field itself.
     */
    private int     mErrorOptionCount;
    private String  mLabel;
    /**
     * Defaults to false until setResume runs, so an option never given a resume value reads as
     * false.
     */
    private boolean mbResume;
    private String  mAction;
    /**
     * The URI is stored as given; it may be null when no URI was set.
     */
    private String  mUri;


    /**
     * Method which returns mErrorOptionCount
     * @return int
     */
    public int getErrorCode() {
        return mErrorOptionCount;
    }

    /**
     * Method which sets mErrorOptionCount
     * @param errorCode
     */
    public void setErrorCode(int errorCode) {
        this.mErrorOptionCount = errorCode;
    }

    /**
     * Method which returns mLabel
     * @return String
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Method which sets mLabel
     * @param label
     */
    public void setLabel(String label) {
        this.mLabel = label;
    }


    /**
     * Method which returns mbResume
     * @return boolean
     */
    public boolean getResume() {
        return mbResume;
    }

    /**
     * Method which sets mbResume
     * @param resume
     */
    public void setResume(boolean resume) {
        this.mbResume = resume;
    }

    /**
     * Method which returns mAction
     * @return String
     */
    public String getAction() {
        return mAction;
    }

    /**
     * Method which sets mAction
     * @param action
     */
    public void setAction(String action) {
        this.mAction = action;
    }

    /**
     * Method which returns mUri
     * @return String
     */
    public String getUri() {
        return mUri;
    }

    /**
     * Method which sets mUri
     * @param uri
     */
    public void setUri(String uri) {
        this.mUri = uri;
    }


    /**
     * String fields print unquoted, so an unset field and the text "null" look the same here.
     */
    @Override
    public String toString() {
        return "Error{" +
                "mErrorOptionCount=" + mErrorOptionCount +
                ", mLabel=" + mLabel +
                ", mbResume=" + mbResume +
                ", mAction=" + mAction +
                ", mUri=" + mUri +
                '}';
    }
}
