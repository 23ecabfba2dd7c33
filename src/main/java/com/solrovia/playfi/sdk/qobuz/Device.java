/*
 * Serializable record describing one device: an int ID and four Strings for manufacturer ID,
 * model, OS version and platform, each read and written by a plain getter/setter pair. The ID
 * defaults to 0 and the strings to null until their setters run, and no setter checks or trims its
 * input.
 */
package com.solrovia.playfi.sdk.qobuz;

import java.io.Serializable;

public class Device implements Serializable
{
    private int mDeviceId;
    /**
     * Unlike mDeviceId, this identifier is a String and is stored without parsing.
     */
    private String mDeviceManufacturerId;
    private String mDeviceModel;
    private String mDeviceOsVersion;
    private String mDevicePlatform;

    public int getDeviceId()
    {
        return mDeviceId;
    }

    public void setDeviceId(int deviceId)
    {
        mDeviceId = deviceId;
    }

    public String getDeviceManufacturerId()
    {
        return mDeviceManufacturerId;
    }

    public void setDeviceManufacturerId(String deviceManufacturerId)
    {
        mDeviceManufacturerId = deviceManufacturerId;
    }

    public String getDeviceModel()
    {
        return mDeviceModel;
    }

    public void setDeviceModel(String deviceModel)
    {
        mDeviceModel = deviceModel;
    }

    public String getDeviceOsVersion()
    {
        return mDeviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion)
    {
        mDeviceOsVersion = deviceOsVersion;
    }

    public String getDevicePlatform()
    {
        return mDevicePlatform;
    }

    public void setDevicePlatform(String devicePlatform)
    {
        mDevicePlatform = devicePlatform;
    }

    /**
     * String fields are wrapped in single quotes, so null values print as 'null'; the int ID
     * prints bare.
     */
    @Override
    public String toString() {
        return "Device{" +
                "mDeviceId=" + mDeviceId +
                ", mDeviceManufacturerId='" + mDeviceManufacturerId + '\'' +
                ", mDeviceModel='" + mDeviceModel + '\'' +
                ", mDeviceOsVersion='" + mDeviceOsVersion + '\'' +
                ", mDevicePlatform='" + mDevicePlatform + '\'' +
                '}';
    }
}
