package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/** Class for reporting the events
 * Result of reporting playback info.
 */
public class PlaybackEventReport implements Serializable{


    /**
     * Defaults to false. A false response alone does not show whether an error or a redirection
     * came back, so check those fields too.
     */
    private boolean  mResponse;
    private Error    mError;
    private RedirectionDetails mRedirectionDetails;

    /**
     * Method which return mResponse
     * @return boolean
     */
    public boolean getResponse() {return  mResponse;}

    /**
     * Method which sets mResponse
     * @param response
     */
    public void setResponse( boolean response) {mResponse = response;}

    /**
     * Method which returns the error details
     * @return {@link Error}
     */
    public Error getServerError() {
        // Returns mError, which stays null unless an error was set.
        return mError;
    }

    /**
     * Method which sets mError
     * @param error
     */
    public void setServerError(Error error) {
        this.mError = error;
    }

    /**
     * Method which returns mRedirectionDetails
     * @return RedirectionDetails
     */
    public RedirectionDetails getRedirectionDetails() {
        // Null unless a redirection was set.
        return mRedirectionDetails;
    }

    /**
     * Method which sets mRedirectionDetails
     * @param redirectionDetails
     */
    public void setRedirectionDetails(RedirectionDetails redirectionDetails) {
        this.mRedirectionDetails = redirectionDetails;
    }

    @Override
    public String toString() {
        return "PlaybackEventReport{" +
                " mResponse=" + mResponse +
                ", mError =" + mError +
                ", mRedirectionDetails =" + mRedirectionDetails +
                '}';
    }
}
