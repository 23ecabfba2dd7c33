package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The speaker devices known on the network, by device id, as the announcements describe them.
 */
class NetworkInformation {

    private final Map<String, DeviceInfo> devices = new LinkedHashMap<>();
    private String selectedPrimaryId;

    synchronized void addDevice(DeviceInfo device) {
        devices.put(device.getPrimaryId(), device);
    }

    synchronized void removeDevice(String id) {
        devices.remove(id);
    }

    synchronized void clear() {
        devices.clear();
    }

    /** Adds or replaces every device of the other information. */
    synchronized void merge(NetworkInformation other) {
        for (DeviceInfo device : other.getDevices()) {
            addDevice(device);
        }
    }

    synchronized List<DeviceInfo> getDevices() {
        return new ArrayList<>(devices.values());
    }

    synchronized DeviceInfo getDevice(String id) {
        return id == null ? null : devices.get(id);
    }

    boolean containsDevice(String id) {
        return getDevice(id) != null;
    }

    String getDeviceName(String id) {
        DeviceInfo device = getDevice(id);
        return device == null ? null : device.getDeviceNameBase();
    }

    String getIpAddress(String id) {
        DeviceInfo device = getDevice(id);
        return device == null ? null : device.getIpAddress();
    }

    void selectPrimary(String id) {
        selectedPrimaryId = id;
    }

    /** Fills the ids of the zone's devices and, at the same index, their volumes as whole numbers. */
    void getVolumes(List<String> ids, List<String> values, int zone) {
        for (String id : PlayerSingleton.getInstance().getZoneDeviceIds(zone)) {
            DeviceInfo device = getDevice(id);
            if (device != null) {
                ids.add(id);
                values.add(Integer.toString((int) device.getVolume()));
            }
        }
    }
}
