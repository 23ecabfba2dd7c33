/*
 * Listener for what the player does in a zone, with every method doing nothing by default so an
 * implementer overrides only what it needs. Three entry callbacks fan out to aliases: a playback
 * event reaches three, a result two and a media error two. An implementer that overrides an entry
 * method without calling the default stops its aliases from being called.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEndInfo;
import com.solrovia.playfi.sdk.player.PlayerEvents.PlaybackEvent;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

/**
 * Hears what the player does in a zone. The screens name the same callbacks in several ways: the
 * player calls the first of each group, which hands on to the others.
 */
public interface PlayerStateListener {

    /**
     * The aliases run in this fixed order, and an exception thrown by one skips the ones after it.
     */
    default void onPlayerStateChanged(ZoneType zone, MediaType mediaType, PlaybackEvent event) {
        onPlaybackEvent(zone, mediaType, event);
        onPlayerEvent(zone, mediaType, event);
        onPlaybackStateChanged(zone, mediaType, event);
    }

    default void onPlaybackEvent(ZoneType zone, MediaType mediaType, PlaybackEvent event) { }

    default void onPlayerEvent(ZoneType zone, MediaType mediaType, PlaybackEvent event) { }

    default void onPlaybackStateChanged(ZoneType zone, MediaType mediaType, PlaybackEvent event) { }

    /**
     * onMediaChanged runs before hasChangedVisibleItems.
     */
    default void onPlayerResult(PlayerResult result) {
        onMediaChanged(result);
        hasChangedVisibleItems(result);
    }

    default void onMediaChanged(PlayerResult result) { }

    default void hasChangedVisibleItems(PlayerResult result) { }

    default void onPlaybackPosition(ZoneType zone, MediaType mediaType, long duration, long position) { }

    /**
     * onPlaybackEnded is not among the aliases called here, so a media error does not reach it
     * through this method.
     */
    default void onMediaError(ZoneType zone, MediaType mediaType, PlaybackEndInfo info) {
        onErrorOccurred(zone, mediaType, info);
        handleStateChange(zone, mediaType, info);
    }

    default void onErrorOccurred(ZoneType zone, MediaType mediaType, PlaybackEndInfo info) { }

    default void handleStateChange(ZoneType zone, MediaType mediaType, PlaybackEndInfo info) { }

    default void onPlaybackEnded(ZoneType zone, MediaType mediaType, PlaybackEndInfo info) { }
}
