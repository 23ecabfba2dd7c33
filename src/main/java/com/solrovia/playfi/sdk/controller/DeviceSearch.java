package com.solrovia.playfi.sdk.controller;

/**
 * Starts the search for speakers again (after the app was closed from its notification).
 */
public class DeviceSearch {

    public static void startSearch() {
        PlayFiController.getInstance().startSearchingForPlayFiDevices();
    }
}
