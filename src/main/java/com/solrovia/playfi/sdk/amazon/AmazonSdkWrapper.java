package com.solrovia.playfi.sdk.amazon;

import java.util.HashMap;

import lombok.SneakyThrows;

/**
 * An set of wrapper functions for a JNI interface with the Amazon Cpp SDK. All methods in
 * this class block until a result is returned.
 */
class AmazonSdkWrapper {
    /**
     * Static, so all wrapper instances share one map. It is rebuilt on every initialize call and
     * is null until the first one.
     */
    private static HashMap<AmazonConfig.EndpointType, String> endpoints;

    /**
     * Initialize the Amazon Music Sdk. Will throw an {@link AmazonException} on failure.
     *
     * @param accessToken the access token associated with an amazon music user
     */
    @SneakyThrows
    void initialize(final String accessToken) {
        // Tears down any earlier native session first, so calling initialize again starts from a
        // fresh native state.
        PlayFiAmazonSDKJNI.cleanUp();

        // Every call here follows the same pattern. A fresh AmazonException is handed to the
        // native side, which fills in an error enum on failure. A non-null enum after the call
        // means failure and the exception is thrown; otherwise the native result is returned.
        AmazonException ex = new AmazonException();
        // The new map is built before native initialization, so it is populated even when the
        // native call fails and the exception is thrown.
        endpoints = new HashMap<>();


        endpoints.put(AmazonConfig.EndpointType.PRODUCTION, "https://music-api.amazon.com/");
        endpoints.put(AmazonConfig.EndpointType.SANDBOX_EDGE_CASE, "https://www.amazon.com/clientbuddy/compartments/redbird/rest/sandbox/");
        endpoints.put(AmazonConfig.EndpointType.SANDBOX_PRODUCTION, "https://www.amazon.com/clientbuddy/compartments/redbird/rest/");


        PlayFiAmazonSDKJNI.initialize("160x160", "500x500", "500x500", "500x500", accessToken, ex);
        if (ex.getErrorEnum() != null) {
            // @SneakyThrows lets this exception propagate without a throws clause on the method.
            throw ex;
        }
    }

    /**
     * Register a callback that will be run when an access token needs to be refreshed.
     *
     * @param refreshTokenListener the Java listener to be called when access token needs to be refreshed
     */
    void registerRefreshAccessTokenListener(final RefreshTokenListener refreshTokenListener) {
        PlayFiAmazonSDKJNI.registerRefreshAccessTokenListener(refreshTokenListener);
    }

    /**
     * Check if the Amazon music cloud is available. Will return true if yes, or throw an AmazonException
     * on failure
     *
     * @return true if yes, else throws an AmazonException
     */
    @SneakyThrows
    boolean checkServerAvailability() {
        AmazonException ex = new AmazonException();
        // The boolean is returned only when no error enum is set; on failure the exception takes
        // its place.
        boolean isServerAvailable = PlayFiAmazonSDKJNI.checkServerAvailability(ex);
        if (ex.getErrorEnum() != null) {
            throw ex;
        }
        return isServerAvailable;
    }

    /**
     * Clean up the SDK.
     */
    void cleanUp() {
        // initialize also calls this first, so an explicit cleanUp is not needed before
        // re-initializing.
        PlayFiAmazonSDKJNI.cleanUp();
    }

    /**
     * Set the Mac Address to be used in a request. Will either return true or throw an AmazonException on failure
     *
     * @param macAddr the mac address the Amazon music request should be set up for
     * @return true if yes, else throws an AmazonException
     */
    @SneakyThrows
    boolean setMacAddress(final String macAddr) {
        AmazonException ex = new AmazonException();
        boolean status = PlayFiAmazonSDKJNI.setMacAddress(macAddr, ex);
        if (ex.getErrorEnum() != null) {
            throw ex;
        }
        return status;
    }

    /**
     * Set the Access Token to be used in a request. Will either return true or throw an AmazonException on failure
     *
     * @param accessToken the access token associated with an amazon music user
     * @return true if yes, else throws an AmazonException
     */
    @SneakyThrows
    boolean setAccessToken(final String accessToken) {
        AmazonException ex = new AmazonException();
        boolean status = PlayFiAmazonSDKJNI.setAccessToken(accessToken, ex);
        if (ex.getErrorEnum() != null) {
            throw ex;
        }
        return status;
    }

    /**
     * Set the Accept Language to be used in a request. Will either return true or throw an AmazonException on failure
     *
     * @param lang the accept language of this request
     * @return true if yes, else throws an AmazonException
     */
    @SneakyThrows
    boolean setAcceptLanguage(final String lang) {
        AmazonException ex = new AmazonException();
        boolean status = PlayFiAmazonSDKJNI.setAcceptLanguage(lang, ex);
        if (ex.getErrorEnum() != null) {
            throw ex;
        }
        return status;
    }

    /**
     * Sign the user out of the Amazon system.  Will throw an AmazonException on failure
     */
    @SneakyThrows
    void logout() {
        AmazonException ex = new AmazonException();
        PlayFiAmazonSDKJNI.logout(ex);
        if (ex.getErrorEnum() != null) {
            throw ex;
        }
    }

    /**
     * Browse the objects at the given path. Will either return a BrowseSuperSet or throw an
     * AmazonException on failure
     *
     * @param strPath this is like the address of the library object
     * @param filter this is the parameter to filter on
     * @param order this is the ordering for the returned object
     * @return the browse result, else throws an AmazonException
     */
    @SneakyThrows
    BrowseSuperSet browse(final String strPath, final String filter, final String order) {
        AmazonException ex = new AmazonException();
        BrowseSuperSet super_set = PlayFiAmazonSDKJNI.browse(strPath, filter, order, ex);
        if (ex.getErrorEnum() != null) {
            throw ex;
        }
        return super_set;
    }

    /**
     * Set the rating for a track. Will either return a TrackRatingResponse or throw
     * an AmazonException on failure
     *
     * @param rating       the rating value
     * @param trackTag     track tag
     * @param trackPath    path representation of their nodes
     * @param ratingUri    URI used for rating info
     * @return the rating response, else throws an AmazonException
     */
    @SneakyThrows
    TrackRatingResponse doTrackRating(final int rating, final String trackTag, final String trackPath, final String ratingUri) {
        AmazonException superException = new AmazonException();
        // The rating is passed as a raw int with no range check on the Java side.
        TrackRatingResponse superSet = PlayFiAmazonSDKJNI.doTrackRating(rating, trackTag, trackPath, ratingUri, superException);
        if (superException.getErrorEnum() != null) {
            throw superException;
        }
        return superSet;
    }

    /**
     * Report a playback event to Amazon. Will throw an AmazonException on failure
     *
     * @param reportingEnum    the Amazon enumeration for playbackEvents
     * @param trackPath        the current track path
     * @param playbackReason   the playback reason
     * @param trackPosition    the current trackPosition
     * @param wallClockTime    the wallClockTime
     * @param playbackEventCtrl playbackEventCollector provided by an Instance Resource. May be NULL
     * @param playbackDelay    the playback delay
     * @return a PlaybackEvent report to determine disposition next steps
     */
    @SneakyThrows
    PlaybackEventReport reportPlaybackEvent(final int reportingEnum,
                                            final String trackPath,
                                            final String playbackReason,
                                            final int trackPosition,
                                            final String wallClockTime,
                                            final String playbackEventCtrl,
                                            final String playbackDelay) {
        AmazonException ex = new AmazonException();
        // trackPosition is an int here, while AmazonReport keeps it as a String, so callers must
        // convert it before this call.
        PlaybackEventReport report = PlayFiAmazonSDKJNI.playbackEventReporting(reportingEnum,
                trackPath,
                playbackReason,
                trackPosition,
                wallClockTime,
                playbackEventCtrl,
                playbackDelay,
                ex);
        if (ex.getErrorEnum() != null) {
            throw ex;
        }
        return report;
    }

    /**
     * Report an error back to Amazon. Will throw an AmazonException on failure
     *
     * @param strError the error to report
     */
    @SneakyThrows
    void postError(final String strError) {
        AmazonException ex = new AmazonException();
        PlayFiAmazonSDKJNI.postError(strError, ex);
        if (ex.getErrorEnum() != null) {
            throw ex;
        }
    }

    /**
     * Returns the endpoints set up during {@link #initialize(String)}.
     *
     * @return the endpoints by endpoint type
     */
    HashMap<AmazonConfig.EndpointType, String> getEndpoints() {
        // Returns the shared static map itself, not a copy; it is null until initialize has run.
        return endpoints;
    }
}
