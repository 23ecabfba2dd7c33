package com.solrovia.playfi.sdk.controller;

/**
 * Told when a channel level of a surround setup has been applied.
 */
public interface SetupLevelListener {
    void onSetupLevelUpdated(ExtendedDevice extendedDevice, String channelName);
}
