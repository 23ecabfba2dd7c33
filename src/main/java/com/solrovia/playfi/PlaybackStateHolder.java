package com.solrovia.playfi;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;

/**
 * The zone that the app's playback screens show and control.
 */
public final class PlaybackStateHolder {

    public PlaybackStateHolder() {
    }

    public static ZoneType getCurrentZone() {
        return ApplicationSingleton.getInstance().getCurrentZone();
    }

    public static ZoneType getCurrentZoneType() {
        return getCurrentZone();
    }

    public static ZoneType getZoneType() {
        return getCurrentZone();
    }
}
