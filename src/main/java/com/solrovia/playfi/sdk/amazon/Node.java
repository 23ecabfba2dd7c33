package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/** Class for Storing node details
 *
 */
public class Node implements Serializable {

    /**
     * Each field stays null unless set, so a caller checks the error, descriptions, track chunk
     * and redirection in turn.
     */
    private Error mServerError;
    private NavigationNodeDescriptions mNavigationNodeDescriptions;
    private TrackContainerChunkDescription mTrackChunkDesc;
    private RedirectionDetails mRedirectionDetails;

    /**
     * Method which returns mServerError
     * @return Error
     */
    public Error getServerError() {
        return mServerError;
    }

    /**
     * Method which sets mServerError
     * @param mServerError
     */
    public void setServerError(Error mServerError) {
        // The parameter shadows the field, so the this qualifier is required for the value to be
        // stored.
        this.mServerError = mServerError;
    }

    /**
     * Method which returns mNavigationNodeDescriptions
     * @return {@link NavigationNodeDescriptions}
     */
    public NavigationNodeDescriptions getNavigationNodeDescriptions() {
        return mNavigationNodeDescriptions;
    }

    /**
     * Method which sets mNavigationNodeDescriptions
     * @param mNavigationNodeDescriptions
     */
    public void setNodeDescs(NavigationNodeDescriptions mNavigationNodeDescriptions) {
        // This setter is setNodeDescs, and it pairs with getNavigationNodeDescriptions.
        this.mNavigationNodeDescriptions = mNavigationNodeDescriptions;
    }

    public TrackContainerChunkDescription getTrackChunkDesc() {
        return mTrackChunkDesc;
    }

    public void setTrackChunkDesc(TrackContainerChunkDescription trackChunkDesc) {
        this.mTrackChunkDesc = trackChunkDesc;
    }

    /**
     * Method which returns mRedirectionDetails
     * @return mRedirectionDetails
     */
    public RedirectionDetails getRedirectionDetails() {
        return mRedirectionDetails;
    }

    /**
     * Method which sets mRedirectionDetails
     * @param redirectionDetails
     */
    public void setRedirectionDetails(RedirectionDetails redirectionDetails) {
        this.mRedirectionDetails = redirectionDetails;
    }

    /**
     * Nested objects print through their own toString, and null fields appear as "null".
     */
    @Override
    public String toString() {
        return "Node{" +
                "mServerError=" + mServerError +
                ", mNavigationNodeDescriptions=" + mNavigationNodeDescriptions +
                ", mTrackChunkDesc=" + mTrackChunkDesc +
                ", mRedirectionDetails=" + mRedirectionDetails +
                '}';
    }
}
