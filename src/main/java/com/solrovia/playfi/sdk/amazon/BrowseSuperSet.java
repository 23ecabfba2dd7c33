package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Class which handles Amazon SDK Browse Response structure
 * Business Logic will return an Object which will be of NavDescription, Error or of Redirection type
 */
public class BrowseSuperSet implements Serializable{


    /**
     * Each field stays null unless the browse call filled it. Callers therefore test every getter
     * for null before use, and usually act on whichever one is set.
     */
    private NavigationNodeDescription mNodeDescription;
    private TrackContainerChunkDescription mTrackChunkDesc;
    /**
     * This is the package's own Error class, not java.lang.Error. A type in the same package
     * shadows the implicit java.lang import.
     */
    private Error mServerError;
    private RedirectionDetails mRedirectionDetails;

    /**
     * Method which returns mNodeDescription
     * @return NavigationNodeDescription
     */
    public NavigationNodeDescription getNodeDescription() {
        return mNodeDescription;
    }

    /**
     * Method which sets mNodeDescription
     * @param nodeDesc
     */
    public void setNodeDescripiotn(NavigationNodeDescription nodeDesc) {
        this.mNodeDescription = nodeDesc;
    }

    /**
     * Method which returns mTrackChunkDesc
     * @return TrackContainerChunkDescription
     */
    public TrackContainerChunkDescription getTrackChunkDesc() {
        return mTrackChunkDesc;
    }

    /**
     * Method which sets mTrackChunkDesc
     * @param trackChunkDesc
     */
    public void setTrackChunkDesc(TrackContainerChunkDescription trackChunkDesc) {
        this.mTrackChunkDesc = trackChunkDesc;
    }

    /**
     * Method which returns mServerError
     * @return Error
     */
    public Error getServerError() {
        return mServerError;
    }

    /**
     * Method which sets mServerError
     * @param serverError
     */
    public void setServerError(Error serverError) {
        this.mServerError = serverError;
    }

    /**
     * Method which returns mRedirectionDetails
     * @return RedirectionDetails
     */
    public RedirectionDetails getRedirectionDetails() {
        return mRedirectionDetails;
    }

    /**
     * Method which sets mRedirectionDetails
     * @param redirectionDetails
     */
    public void setRedirectionDetails(RedirectionDetails redirectionDetails) {
        // The redirection is stored as given. Nothing here clears the other fields when it is set.
        this.mRedirectionDetails = redirectionDetails;
    }

    /**
     * Nested objects print through their own toString, so an unset field shows as "null" rather
     * than throwing.
     */
    @Override
    public String toString() {
        return "BrowseSuperSet{" +
                "mNodeDescription=" + mNodeDescription +
                ", mTrackChunkDesc=" + mTrackChunkDesc +
                ", mServerError=" + mServerError +
                ", mRedirectionDetails =" + mRedirectionDetails +
                '}';
    }
}
