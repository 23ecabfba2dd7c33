package com.solrovia.playfi.sdk.controller;

/**
 * What tells whether a zone's connection to its primary speaker still holds.
 */
enum ConnectivityStatus {
    STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE, PRIMARY_PLAYFI_DEVICE_LOST, WIFI_LOST_OR_ACCESS_POINT_CHANGED
}
