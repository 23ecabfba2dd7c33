package com.solrovia.playfi.sdk.update;

/**
 * Which step of an update a device takes.
 */
public enum DeviceUpdateType {
    NOT_UPDATING, NORMAL_UPDATE, PREREQUISITE_UPDATE, FINAL_UPDATE, RECOVERY_UPDATE
}
