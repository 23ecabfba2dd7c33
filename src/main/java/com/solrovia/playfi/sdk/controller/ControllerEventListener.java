package com.solrovia.playfi.sdk.controller;

/**
 * Told of the controller's events (devices found, pairing, volume, takeover...) on the main thread.
 */
public interface ControllerEventListener {
    void onControllerEvent(ControllerEvent event, String id, ControllerEnums.ZoneType zoneType);
}
