/*
 * Declares the native entry points of the playfidlna library, which the static block loads when
 * the class is first initialized. It also offers static wrappers under other names that
 * DlnaSdkBridge calls. Five of the seven native methods take a DlnaException they may fill in
 * instead of throwing, and the wrappers pass it through untouched. Each wrapper is a single
 * forwarding call with no checks of its own.
 */
package com.solrovia.playfi.sdk.dlna;

public class PlayFiDlnaSDKJNI {
    public static native void initNative(ClassLoader class_loader,String str, DlnaException exception);

    public static native void cleanupNative();

    public static native MediaServer[] getMediaServerList(DlnaException exception);

    public static native BrowseContentSuperSet getMediaContent(String contentId, int startIndex, int listCount, DlnaException exception);

    public static native void setSelectedMediaServer(String deviceName, String deviceUdn, String deviceSid, String deviceType, String deviceUrl, String contentServiceType, String URLBase, String mArgLocation, short mSetSinFamily, short mSetSinPort, long mSetSAddress, DlnaException exception);

    public static native boolean isContentModified();

    public static native void searchServer(DlnaException exception);


    static {
        // Runs once, at class initialization. If the library cannot be loaded, the first use
        // throws UnsatisfiedLinkError, and later uses fail too because initialization did not
        // complete.
        System.loadLibrary("playfidlna");
    }

    public static void initialize(ClassLoader clsLoader,String configFile, DlnaException exception) {
        PlayFiDlnaSDKJNI.initNative(clsLoader,configFile, exception);
    }

    public static void shutdown() {
        PlayFiDlnaSDKJNI.cleanupNative();
    }
    public static void searchServers(DlnaException dlnaException){
        PlayFiDlnaSDKJNI.searchServer(dlnaException);
    }
    public static MediaServer[] listMediaServers(DlnaException exception) {
        return PlayFiDlnaSDKJNI.getMediaServerList(exception);
    }

    /**
     * Parameters are forwarded by position, so the native deviceUrl, contentServiceType, URLBase
     * and mArgLocation receive the values named mDeviceUrl, m, mContentServiceTypeBase and
     * mContentServiceType.
     */
    public static void selectServer(String mDeviceName, String mDeviceUdn, String mDeviceSid, String mDeviceType, String mDeviceUrl, String m, String mContentServiceTypeBase, String mContentServiceType, short mSetSinFamily, short mSetSinPort, long mSetSAddress , DlnaException exception) {
        PlayFiDlnaSDKJNI.setSelectedMediaServer(mDeviceName,  mDeviceUdn,  mDeviceSid,  mDeviceType,mDeviceUrl,m,mContentServiceTypeBase,mContentServiceType,mSetSinFamily,mSetSinPort,mSetSAddress, exception);
    }

    public static BrowseContentSuperSet browseContent(String contentId, int startIndex, int listCount, DlnaException exception) {
        return getMediaContent( contentId, startIndex,  listCount, exception);
    }

    public static boolean hasContentChanged() {
        return isContentModified();
    }

}
