/*
 * Callback for media changes, receiving the zone, media type and playback-end details;
 * DlnaManager.addMediaEventListener hands implementations to DlnaManager2.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerTypes;

public interface MediaEventListener {
    public void onMediaChanged(ControllerEnums.ZoneType zoneType, PlayerTypes.MediaType mediaType, PlayerEvents.PlaybackEndInfo endInfo);
}
