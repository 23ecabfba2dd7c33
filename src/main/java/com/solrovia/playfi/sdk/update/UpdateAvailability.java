package com.solrovia.playfi.sdk.update;

/**
 * Whether the bundled firmware applies to a device's speaker channels.
 */
public enum UpdateAvailability {
    NO_UPDATE, UPDATE, UPDATE_NOT_SUPPORTED
}
