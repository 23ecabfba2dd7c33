package com.solrovia.playfi.sdk.update;

import com.solrovia.playfi.sdk.controller.ControllerEnums.DeviceRole;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;

import java.util.List;

/**
 * One device of a running update: the speaker as found when the update started, with its update
 * step, status and download progress.
 */
public class UpdateDevice {

    private final PlayFiDevice device;
    private final String version;
    private DeviceUpdateStatus updateStatus = DeviceUpdateStatus.PLEASE_WAIT;
    private DeviceUpdateType updateType = DeviceUpdateType.NOT_UPDATING;
    private int progress;
    private int searchCount;

    UpdateDevice(PlayFiDevice device) {
        this.device = device;
        this.version = device.getVersion();
    }

    public PlayFiDevice getDevice() {
        return device;
    }

    public String getDeviceId() {
        return device.getDeviceIds().get(0);
    }

    public List<String> getDeviceIds() {
        return device.getDeviceIds();
    }

    public DeviceRole getDeviceRole() {
        return device.getDeviceRole();
    }

    public String getName() {
        return device.getName();
    }

    /**
     * Firmware version when the update started.
     */
    public String getVersion() {
        return version;
    }

    public String getFirmwareVersion() {
        return version;
    }

    public DeviceUpdateStatus getUpdateStatus() {
        return updateStatus;
    }

    public DeviceUpdateStatus getStatus() {
        return updateStatus;
    }

    void setUpdateStatus(DeviceUpdateStatus updateStatus) {
        this.updateStatus = updateStatus;
    }

    public DeviceUpdateType getUpdateType() {
        return updateType;
    }

    void setUpdateType(DeviceUpdateType updateType) {
        this.updateType = updateType;
    }

    public int getProgress() {
        return progress;
    }

    public int getDownloadPercentage() {
        return progress;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * How long (in search rounds) the engine has looked for the device to come back.
     */
    void setSearchCount(int searchCount) {
        this.searchCount = searchCount;
    }
}
