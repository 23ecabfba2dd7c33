package com.solrovia.playfi.sdk.controller;

enum ConnectivityStatus {
    STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE, PRIMARY_PLAYFI_DEVICE_LOST, WIFI_LOST_OR_ACCESS_POINT_CHANGED
}
