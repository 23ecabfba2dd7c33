package com.solrovia.playfi.amazon.ui.nowplaying;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEnums;

/**
 * The zone that Amazon plays on: the zone the user has chosen.
 */
public class AmazonZoneProvider {
    public static ControllerEnums.ZoneType getZoneType() {
        return ApplicationSingleton.getInstance().getCurrentZone();
    }
}
