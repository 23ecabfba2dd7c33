/*
 * Holds the outcome of a rating request as returned by the wrapper's doTrackRating: a message,
 * whether playback should skip, and redirection details, all as plain mutable fields.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Result of a track rating operation
 */
@SuppressWarnings("unused")
public class TrackRatingResponse implements Serializable {
    private String mMessage;
    /**
     * False until set, so a response built without a skip decision tells callers not to skip.
     */
    private boolean mbShouldSkip;
    private RedirectionDetails mRedirectionDetails;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(final String mMessage) {
        this.mMessage = mMessage;
    }

    public boolean getShouldSkip() {
        return mbShouldSkip;
    }

    public void setShouldSkip(final boolean mbShouldSkip) {
        this.mbShouldSkip = mbShouldSkip;
    }

    public RedirectionDetails getRedirectionDetails() {
        return mRedirectionDetails;
    }

    public void setRedirectionDetails(RedirectionDetails mRedirectionDetails) {
        this.mRedirectionDetails = mRedirectionDetails;
    }

    @Override
    public String toString() {
        // The redirection label has a space before its equals sign, so any log matching must allow
        // for it.
        return "TrackRatingResponse{" +
                "mMessage=" + mMessage + ", " +
                "mbShouldSkip=" + mbShouldSkip + ", " +
                "mRedirectionDetails =" + mRedirectionDetails +
                "}";
    }
}
