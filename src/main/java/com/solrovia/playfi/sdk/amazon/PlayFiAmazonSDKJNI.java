/*
 * Bridges the SDK to the native playfiamazon library. A static initializer loads the library, and
 * each package-private static wrapper forwards its arguments unchanged to a matching private
 * native method and returns that method's result. Every wrapper except cleanUp also passes a
 * caller-supplied AmazonException through to the native side; the Java code here never reads or
 * sets it. A second path runs the other way: a registered RefreshTokenListener is called back when
 * getFreshAccessToken runs.
 */
package com.solrovia.playfi.sdk.amazon;

/** JNI wrapper for Amazon SDK
 *
 */
class PlayFiAmazonSDKJNI {

    /**
     * Held statically, so one listener serves the whole process. It is null until the first
     * registration, and each registration replaces the previous one.
     */
    private static RefreshTokenListener mRefreshAccessTokenListener = null;
    private static native void cleanupNative();
    private static native boolean checkServerAvailabilityNative(AmazonException exception);
    private static native void initNative(String clientId, String useragentToken, String clientVersion, String appName, String appLocale, ClassLoader classLoader, AmazonException exception);
    private static native boolean setMacAddressStringNative(String macAddressString, AmazonException exception);
    private static native boolean setAccessTokenNative(String accessTokenString, AmazonException exception);
    private static native boolean setAcceptLanguageNative(String languageString, AmazonException exception);
    private static native void logoutNative(AmazonException exception);

    private static native BrowseSuperSet browseNative(final String browsePath, final String paginationStr, final String contextStr, AmazonException exception);
    private static native TrackRatingResponse doTrackRatingNative(final int reqType, final String trackId, final String contextStr, final String srcString, AmazonException exception);
    private static native PlaybackEventReport playbackEventReportingNative(final int reqType, final String trackId, final String eventStr,
                                                                          final int playbackPositionTime, final String contextStr, final String srcString, final String clientSideEventIdStr, AmazonException exception);
    private static native void postErrorNative(String errorString, AmazonException exception);

    static {
        // Runs once, when the class is first initialized, so the library is loaded before any
        // native method can be reached. If the library cannot be found, the JVM throws
        // UnsatisfiedLinkError, initialization fails, and later uses of the class fail too.
        System.loadLibrary("playfiamazon");
    }

    static void initialize(String clientId, String useragentToken, String clientVersion, String appName, String appLocale, AmazonException exception) {

        // Along with the five strings, hands the native side the class loader that loaded this
        // class.
        initNative(clientId, useragentToken, clientVersion, appName, appLocale, PlayFiAmazonSDKJNI.class.getClassLoader(), exception);
    }

    static void cleanUp(){
        cleanupNative();
    }

    static boolean checkServerAvailability(AmazonException exception){
        return checkServerAvailabilityNative(exception);
    }

    static boolean setMacAddress(String macAddress, AmazonException exception){
        return setMacAddressStringNative(macAddress, exception);
    }

    static boolean setAccessToken(String accessToken, AmazonException exception){
        return setAccessTokenNative(accessToken, exception);
    }

    static boolean setAcceptLanguage(String language, AmazonException exception){
        return setAcceptLanguageNative(language, exception);
    }

    static void logout(AmazonException exception){
        logoutNative(exception);
    }

    static BrowseSuperSet browse(String browsePath, String paginationStr, String contextStr, AmazonException exception) {

        // Returns whatever the native call returns; its fields may carry a node description, a
        // track chunk, a server error or a redirection.
        return browseNative(browsePath, paginationStr, contextStr, exception);
    }

    /**
     * reqType is an int code passed on unchanged; the Java side never interprets it.
     */
    static  TrackRatingResponse doTrackRating(final int reqType, final String trackId, final String contextStr, final String srcString, AmazonException exception) {
        return doTrackRatingNative(reqType, trackId, contextStr, srcString, exception);
    }

    static PlaybackEventReport playbackEventReporting(final int reqType, final String trackId, final String eventStr,
                                                                           final int playbackPositionTime, final String contextStr, final String srcString,
                                                                           final String clientSideEventIdStr, AmazonException exception) {
        return playbackEventReportingNative(reqType, trackId, eventStr, playbackPositionTime, contextStr, srcString, clientSideEventIdStr, exception);
    }

    static void postError(String errorString, AmazonException exception){
         postErrorNative(errorString, exception);
    }

    /**
     * Method to register Refresh Access Token Listener.
     * @param refreshAccessTokenListener
     */
    public static  void registerRefreshAccessTokenListener(RefreshTokenListener refreshAccessTokenListener) {
        mRefreshAccessTokenListener = refreshAccessTokenListener;
    }

    /**
     * Method to get Fresh Access Token
     */
    public static void getFreshAccessToken() {

        // With no listener registered, the call does nothing; passing null to
        // registerRefreshAccessTokenListener returns to that state.
        if (mRefreshAccessTokenListener != null){
            mRefreshAccessTokenListener.onAccessTokenRefresh();
        }
    }
}
