package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;

/**
 * The satellite-radio service's hooks for the player (its stop returns nothing, unlike
 * {@link PlaybackHandler}'s).
 */
public interface SxmSource {
    void reset();

    void stop(ZoneType zone);

    int getState(ZoneType zone);

    boolean isSupported(ZoneType zone);

    boolean isDeviceSupported(PlayFiDevice player, ZoneType zone);
}
