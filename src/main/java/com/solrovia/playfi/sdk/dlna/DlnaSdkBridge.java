/*
 * Wraps the native PlayFiDlnaSDKJNI calls with error handling. Each call gets a fresh
 * DlnaException that the native side may fill in, and a non-null error enum afterwards marks
 * failure. initSdk and searchMediaServers turn that into a false return and print to stdout.
 * getMediaServers, selectMediaServer and getMediaContent log through DlnaLogger and throw that
 * same exception object. cleanup and isContentModified pass straight through with no error object.
 */
package com.solrovia.playfi.sdk.dlna;

import java.util.ArrayList;
import java.util.Arrays;

class DlnaSdkBridge {

    protected boolean initSdk(ClassLoader clsLoader,String configDir) {
        DlnaException exception = new DlnaException();
        PlayFiDlnaSDKJNI.initialize(clsLoader,configDir, exception);
        if(exception.getErrorEnum() != null) {
            System.out.println("=========DLNA============ EXCEPTION = "+ exception.getErrorEnum());
            return false;
        }
        return true;
    }

    protected boolean searchMediaServers() {
        DlnaException exception = new DlnaException();
        PlayFiDlnaSDKJNI.searchServers(exception);
        if(exception.getErrorEnum() != null) {
            System.out.println("=========DLNA===========searchMediaServer= EXCEPTION = "+ exception.getErrorEnum());
            return false;
        }
        return true;
    }

    /**
     * Has three outcomes. An error enum throws. A non-null array is copied into a new ArrayList
     * that callers may modify. A null array with no error returns null, so callers must handle
     * null as well as an empty list.
     */
    protected ArrayList<MediaServer> getMediaServers() throws DlnaException {
        ArrayList<MediaServer> serverList = null;
        DlnaException exception = new DlnaException();
        MediaServer[] mImplServerList = PlayFiDlnaSDKJNI.listMediaServers(exception);
        if(exception.getErrorEnum() != null) {
            DlnaLogger.logInfo("sdk.dlna"," DlnaAPI -  DLNA : Exception in getMediaServerList() of JNI = "+ exception.getErrorEnum());
            throw exception;
        } else if(mImplServerList!=null) {
            DlnaLogger.logInfo("sdk.dlna"," DlnaAPI -  DLNA : getMediaServerList() successfully processed ");
            serverList = new ArrayList<MediaServer>(Arrays.asList(mImplServerList));
        } else {
            DlnaLogger.logInfo("sdk.dlna"," DlnaAPI -  DLNA : getMediaServerList() returned NULL ");
        }
        return serverList;
    }

    /**
     * Arguments go to selectServer in the order received; an error enum after the call is rethrown
     * as the same exception object.
     */
    protected void selectMediaServer(String mDeviceName, String mDeviceUdn, String mDeviceSid, String mDeviceType, String mDeviceUrl, String m, String mContentServiceTypeBase, String mContentServiceType, short mSetSinFamily, short mSetSinPort, long mSetSAddress) throws DlnaException {
        DlnaException exception = new DlnaException();
        PlayFiDlnaSDKJNI.selectServer(mDeviceName, mDeviceUdn, mDeviceSid,mDeviceType , mDeviceUrl,  m,  mContentServiceTypeBase,  mContentServiceType,  mSetSinFamily, mSetSinPort,mSetSAddress, exception);
        if(exception.getErrorEnum() != null) {
            DlnaLogger.logInfo("sdk.dlna"," DlnaAPI -  DLNA : Exception in setSelectedMediaServerInNative() of JNI = "+ exception.getErrorEnum());
            throw exception;
        }
    }

    protected BrowseContentSuperSet getMediaContent(String mediaContentId, int startIndex, int listCount) throws DlnaException {
        BrowseContentSuperSet browseContentSuperSet = null;
        DlnaException exception = new DlnaException();
        // A null id is rejected before any native call: error code 400 is set and the exception is
        // thrown, so native browseContent never receives null.
        if(mediaContentId == null){
            exception.setErrorEnum(400);
            DlnaLogger.logInfo("sdk.dlna"," DlnaAPI -  DLNA : Exception Setting DLNA_BAD_REQUEST as contentId cannot be NULL ");
            throw exception;
        }
        browseContentSuperSet = PlayFiDlnaSDKJNI.browseContent(mediaContentId, startIndex, listCount, exception);
        // A null result is only logged here; if no error enum was set, null is returned to the
        // caller.
        if(browseContentSuperSet == null){
            DlnaLogger.logInfo("sdk.dlna"," DlnaAPI -  DLNA : BrowseContentSuperSet is NULL for startIndex = "+ startIndex);
        }
        if(exception.getErrorEnum() != null) {
            DlnaLogger.logInfo("sdk.dlna"," DlnaAPI -  DLNA : Exception in getMediaServerContent() of JNI = "+ exception.getErrorEnum());
            throw exception;
        } else {
            return browseContentSuperSet;
        }
    }

    public void cleanup(){
        PlayFiDlnaSDKJNI.shutdown();
    }

    protected boolean isContentModified(){
        return PlayFiDlnaSDKJNI.hasContentChanged();
    }
}
