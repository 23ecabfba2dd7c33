/*
 * A PlayerStateListener that PlayerManager registers per zone, with extra playback hooks that all
 * default to doing nothing, or to false. canSkip is the exception and defaults to true.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * A {@link PlayerStateListener} that a service may also give the player's hooks (defaults: none).
 */
public interface PlayerListener extends PlayerStateListener {

    default void onPlaybackStarted() { }

    default void onPlaybackStopped() { }

    /**
     * The default of true allows a skip unless the implementer overrides it.
     */
    default boolean canSkip(MediaType mediaType, ZoneType zoneType, boolean b) { return true; }

    default boolean pause(boolean source, ZoneType zoneType) { return false; }

    default boolean resume(boolean source, ZoneType zoneType) { return false; }

    default void pause() { }

    default void resume() { }

    default boolean addItem(ZoneType zoneType) { return false; }

    default boolean removeItem(ZoneType zoneType) { return false; }

    default boolean containsItem(ZoneType zoneType) { return false; }
}
