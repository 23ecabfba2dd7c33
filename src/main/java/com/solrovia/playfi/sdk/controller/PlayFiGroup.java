/*
 * Holds a user-made group as an id, a renamable name and a list of device ids, and resolves those
 * ids to live devices on demand. getDevices asks PlayFiController for each id in order and skips
 * ids it can't resolve, so the result shrinks while speakers are offline. getZones is an alias.
 */
package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of speakers that the user made; kept in the app's preferences.
 */
public class PlayFiGroup implements Serializable {

    private final String groupId;
    private String name;
    /**
     * Kept as handed in rather than copied, so package code that changes the list changes the
     * group.
     */
    private final List<String> deviceIds;

    PlayFiGroup(String groupId, String name, List<String> deviceIds) {
        this.groupId = groupId;
        this.name = name;
        this.deviceIds = deviceIds;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    List<String> getDeviceIds() {
        return deviceIds;
    }

    /** The group's speakers that are on the network now. */
    public List<PlayFiDevice> getDevices() {
        List<PlayFiDevice> devices = new ArrayList<>();
        for (String id : deviceIds) {
            PlayFiDevice device = PlayFiController.getInstance().getDevice(id);
            if (device != null) {
                devices.add(device);
            }
        }
        return devices;
    }

    public List<PlayFiDevice> getZones() {
        return getDevices();
    }
}
