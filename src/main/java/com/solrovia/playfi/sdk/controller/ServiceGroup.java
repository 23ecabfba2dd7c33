/*
 * Holds a service type, a group name and the devices that play as one group, all fixed at
 * construction. The device list is stored and returned as the same reference it was given.
 */
package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;
import java.util.List;

/**
 * The speakers a music service (e.g. Spotify Connect) plays to as one group.
 */
public class ServiceGroup implements Serializable {

    public enum ServiceType {
        SPOTIFY
    }

    private final ServiceType type;
    private final String name;
    private final List<PlayFiDevice> devices;

    /**
     * Package-private, so only code in this package builds groups.
     */
    ServiceGroup(ServiceType type, String name, List<PlayFiDevice> devices) {
        this.type = type;
        this.name = name;
        this.devices = devices;
    }

    public ServiceType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<PlayFiDevice> getDevices() {
        return devices;
    }
}
