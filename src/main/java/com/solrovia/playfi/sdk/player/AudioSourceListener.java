package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * Hears when a zone starts playing from another source.
 */
public interface AudioSourceListener {
    void onAudioContentSourceChanged(ZoneType zone, MediaType previousAudioSource, MediaType currentAudioSource);
}
