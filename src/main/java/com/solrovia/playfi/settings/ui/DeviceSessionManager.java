package com.solrovia.playfi.settings.ui;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;

import java.util.List;

/**
 * What the settings screens ask before opening the add-device flow or checking for updates: the speakers found on the
 * network and whether a device setup is already pending (0 = none).
 */
class DeviceSessionManager {

    static boolean hasDevices() {
        List<PlayFiDevice> devices = getDevices();
        return devices != null && !devices.isEmpty();
    }

    static int getSetupState() {
        return ApplicationSingleton.getInstance().isPendingSetup() ? 1 : 0;
    }

    static List<PlayFiDevice> getDevices() {
        return PlayFiController.getInstance().getDevices();
    }
}
