package com.solrovia.playfi.sdk.setup;

/**
 * Setup status of a {@link SetupDevice}.
 */
public enum SetupState {
    /**
     * No setup has been initiated for this device.
     */
    NOT_SETUP,
    /**
     * Selected for setup but has not yet started the setup process.
     */
    WAITING_TO_CONNECT,
    /**
     * The device is currently attempting to connect.
     */
    CONNECTING_TO_DEVICE,
    /**
     * Successfully connected to the device.
     */
    CONNECTED_TO_DEVICE,
    /**
     * Data is being sent to the device.
     */
    SENDING_WIFI_DATA,
    /**
     * Setup is complete.
     */
    COMPLETED,
    /**
     * Setup failed.
     */
    FAILURE
}
