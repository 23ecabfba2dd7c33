/*
 * Gives the Amazon Now Playing screens static pass-throughs to a zone's player. Playback state,
 * album art and listener registration go to the player manager singleton, while the duration comes
 * from the Amazon service's current track. Nothing is kept here, so each call reaches the
 * singletons afresh.
 */
package com.solrovia.playfi.amazon.ui.nowplaying;

import android.graphics.Bitmap;

import com.solrovia.playfi.sdk.amazon.AmazonService;
import com.solrovia.playfi.sdk.amazon.TrackInstance;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;

/**
 * What the Amazon Now Playing screens ask of the zone's player.
 */
public class PlaybackHelper {
    /** The current track's length in seconds, 0 when none plays. */
    public static long getTrackDuration(ControllerEnums.ZoneType zone) {
        TrackInstance track = AmazonService.getInstance().getCurrentTrack();
        // The track or its definition may be missing. Either case yields 0, so callers get an
        // empty length instead of a null dereference.
        return track != null && track.getTrackDefinition() != null ? track.getTrackDefinition().getDuration() : 0;
    }

    /** The album art bitmap of the zone's track, or null. */
    public static Bitmap getAlbumArt(boolean defaultIfNone, ControllerEnums.ZoneType zone) {
        return PlayerManager.getInstance().getAlbumArt(defaultIfNone, zone);
    }

    public static boolean isPlaying(ControllerEnums.ZoneType zone) {
        return PlayerManager.getInstance().isPlaying(zone);
    }

    public static boolean isPaused(ControllerEnums.ZoneType zone) {
        return PlayerManager.getInstance().isPaused(zone);
    }

    /**
     * Registers with the manager's general state listeners for the zone; playback events have
     * their own registration below.
     */
    public static void addPlayerListener(PlayerStateListener listener, ControllerEnums.ZoneType zone) {
        PlayerManager.getInstance().addListener(listener, zone);
    }

    public static void addPlaybackListener(PlayerStateListener listener, ControllerEnums.ZoneType zone) {
        PlayerManager.getInstance().addPlaybackListener(listener, zone);
    }
}
