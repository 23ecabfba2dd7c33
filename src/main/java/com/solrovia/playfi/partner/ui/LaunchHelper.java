package com.solrovia.playfi.partner.ui;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Before the partner app takes over the speakers, the zone this app is playing on is stopped.
 */
class LaunchHelper {

    static boolean shouldLaunch(ControllerEnums.ZoneType zone) {
        return PlayFiController.getInstance().isZoneInUse(zone);
    }

    static void launch(ControllerEnums.ZoneType zone) {
        PlayFiController.getInstance().stopZone(zone);
    }
}
