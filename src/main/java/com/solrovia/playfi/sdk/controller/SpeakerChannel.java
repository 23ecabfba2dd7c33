/*
 * Wraps one DeviceInfo with a fixed channel role and mutable level and distance strings. Most
 * getters read through to the wrapped device, or ask PlayFiController, on every call, so they show
 * the device's values at that moment rather than copies.
 */
package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;

/**
 * One speaker of a surround setup, with its role in the setup and its level and distance settings.
 */
public class SpeakerChannel implements Serializable {

    public enum ChannelType {
        MASTER_CHANNEL, LEFT_CHANNEL, RIGHT_CHANNEL, REAR_CHANNEL
    }

    private final DeviceInfo device;
    private final ChannelType type;
    /**
     * Both values start at "0" and change only through the package-private setters.
     */
    private String level = "0";
    private String distance = "0";

    SpeakerChannel(DeviceInfo device, ChannelType type) {
        this.device = device;
        this.type = type;
    }

    public ChannelType getChannelType() {
        return type;
    }

    /**
     * Answers the same value as getChannelType.
     */
    public ChannelType getChannel() {
        return type;
    }

    public String getDeviceId() {
        return device.getPrimaryId();
    }

    public String getUid() {
        return device.getSerialNumber();
    }

    public String getName() {
        return device.getDeviceNameBase();
    }

    public String getLevel() {
        return level;
    }

    void setLevel(String level) {
        this.level = level;
    }

    public String getDistance() {
        return distance;
    }

    void setDistance(String distance) {
        this.distance = distance;
    }

    public String getVersion() {
        return device.getFirmwareVersion();
    }

    public int[] getVersionNumbers() {
        // Parses the software version, which is not the firmware version that getVersion answers.
        return PlayFiController.versionNumbers(device.getSoftwareVersion());
    }

    public String getMcuVersion() {
        // Looked up by the device's primary id in the controller singleton.
        return PlayFiController.getInstance().getMcuVersionString(device.getPrimaryId());
    }

    public String getProductId() {
        return device.getProductCode();
    }

    public String getPartnerId() {
        return device.getProductName();
    }

    public boolean isUpdateSupported() {
        return device.isAvailableForStreaming();
    }
}
