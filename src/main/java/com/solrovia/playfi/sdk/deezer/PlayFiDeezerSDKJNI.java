/*
 * Forwards Deezer setup, teardown and login to native functions in the library playfideezer,
 * loaded once when the class is first initialized. Each protected wrapper hands the caller's
 * DeezerException object to the native side unchanged.
 */
package com.solrovia.playfi.sdk.deezer;

public class PlayFiDeezerSDKJNI {

    static {
        // If the library cannot be found, this throws UnsatisfiedLinkError and the class cannot be
        // used.
        System.loadLibrary("playfideezer");
    }

    private static native void initNative(String language, String appId, DeezerException mDeezerException);

    private static native void cleanupNative();

    private static native LoginInfo loginNative(String accessToken, String userId, DeezerException mDeezerException);

    protected static void init(String language, String appId, DeezerException mDeezerException) {
        initNative(language, appId, mDeezerException);
    }

    protected static void cleanup() {
        cleanupNative();
    }

    protected static LoginInfo login(String userAccessToken, String userId, DeezerException mDeezerException) {
        return loginNative(userAccessToken, userId, mDeezerException);
    }
}
