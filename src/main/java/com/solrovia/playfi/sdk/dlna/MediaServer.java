/*
 * Carries one media server between native code and Java. PlayFiDlnaSDKJNI.getMediaServerList
 * returns arrays of it, and DlnaManager takes one back when a server is selected. Fields hold
 * identity strings, a URL list, the content service type and socket-address parts (family, port,
 * address). All are plain get/set pairs with no checks, and the fields are package-private, so
 * other classes here can read and write them without the setters.
 */
package com.solrovia.playfi.sdk.dlna;

import java.io.Serializable;

public class MediaServer implements Serializable {
    String mDeviceName;
    String mDeviceUdn;
    String mDeviceSid ;
    String mDeviceType;
    /**
     * An array, unlike the other fields; toString prints the array reference, not its entries.
     */
    String[] mDeviceUrl;
    String mContentServiceType;
    /**
     * Socket-address parts are kept as Java short and long. short is signed, so a port above 32767
     * reads as negative here.
     */
    short mSetSinFamily;
    short mSetSinPort;
    long mSetSAddress;


    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public String getDeviceUdn() {
        return mDeviceUdn;
    }

    public void setDeviceUdn(String mDeviceUdn) {
        this.mDeviceUdn = mDeviceUdn;
    }

    public String getDeviceSid() {
        return mDeviceSid;
    }

    public void setDeviceSid(String mDeviceSid) {
        this.mDeviceSid = mDeviceSid;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    public String[] getDeviceUrl() {
        return mDeviceUrl;
    }

    public void setDeviceUrl(String[] mDeviceUrl) {
        this.mDeviceUrl = mDeviceUrl;
    }

    public String getContentServiceType() {
        return mContentServiceType;
    }

    public void setContentServiceType(String mContentServiceType) {
        this.mContentServiceType = mContentServiceType;
    }

    public short getSinFamily() {
        return mSetSinFamily;
    }

    public void setSinFamily(short mSetSinFamily) {
        this.mSetSinFamily = mSetSinFamily;
    }

    public short getSinPort() {
        return mSetSinPort;
    }

    public void setSinPort(short mSetSinPort) {
        this.mSetSinPort = mSetSinPort;
    }

    public long getSAddress() {
        return mSetSAddress;
    }

    public void setSAddress(long mSetSAddress) {
        this.mSetSAddress = mSetSAddress;
    }

    @Override
    public String toString() {
        return "\n MediaSever : mDeviceName = " + mDeviceName + ", mDeviceUdn = " + mDeviceUdn + ", mDeviceSid = " + mDeviceSid + ", mDeviceType = " + mDeviceType + ", mDeviceUrl = " + mDeviceUrl + ", mContentServiceType = " + mContentServiceType + ",mSetSinFamily = " + mSetSinFamily + ", mSetSinPort = " + mSetSinPort + ", mSetSAddress = " + mSetSAddress+" ";
    }
}
