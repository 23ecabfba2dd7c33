package com.solrovia.playfi.sdk.controller;

import java.util.List;

/**
 * Told when the surround setups (a speaker with its rear channels) come, go or change.
 */
public interface SetupChangeListener {
    void onSetupsAdded(List<ExtendedDevice> setups);

    void onSetupsRemoved(List<ExtendedDevice> setups);

    void onSetupsUpdated(List<ExtendedDevice> setups);

    void onSetupsChanged(List<ExtendedDevice> setups);
}
