/*
 * Static pass-throughs to the PlayerManager singleton that answer the now playing screens'
 * questions about one zone and add or remove their listeners. Each state query and the album art
 * lookup forwards the zone unchanged. hasNextItem first turns the zone into the controller's zone
 * index. All four add methods reach the same addListener call and all three unregister methods
 * reach removeListener, so a listener added under any name can be removed under any other.
 */
package com.solrovia.playfi;

import android.graphics.Bitmap;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;

/**
 * The player's state and listener lists for a zone, as the now playing screens ask for them.
 */
public final class PlaybackUtils {

    public PlaybackUtils() {
    }

    /**
     * The singleton is fetched again on every call, so the class itself holds no state.
     */
    private static PlayerManager player() {
        return PlayerManager.getInstance();
    }

    public static boolean isPlaying(ZoneType zone) {
        return player().isPlaying(zone);
    }

    public static boolean isStopped(ZoneType zone) {
        // Stopped is reported as the player's idle state.
        return player().isIdle(zone);
    }

    public static boolean isPaused(ZoneType zone) {
        return player().isPaused(zone);
    }

    public static Bitmap getAlbumArt(boolean defaultIfNone, ZoneType zone) {
        return player().getAlbumArt(defaultIfNone, zone);
    }

    public static boolean isReadyToSkipTracks(ZoneType zone) {
        return player().isReadyForSkip(zone);
    }

    /** Whether the zone has no track. */
    public static boolean isQueueEmpty(ZoneType zone) {
        // The only test is whether the player has metadata for the zone; null metadata counts as
        // empty.
        return player().getMetadata(zone) == null;
    }

    /** Whether the zone's playback has run to its end. */
    public static boolean isQueueEnd(ZoneType zone) {
        // The same idle query as isStopped, so the two always give the same answer for a zone.
        return player().isIdle(zone);
    }

    public static boolean hasNextItem(ZoneType zone) {
        // canSkipTrack takes a zone index rather than a ZoneType, so the zone is looked up through
        // PlayFiController first.
        return player().canSkipTrack(PlayFiController.getInstance().getZoneIndex(zone));
    }

    public static boolean hasPreviousItem(ZoneType zone) {
        // True whenever the zone has metadata; the track's place in the queue plays no part.
        return !isQueueEmpty(zone);
    }

    /** Asks the player whether the current service allows a skip (opcode and arguments of PlayerManager.invoke). */
    public static Object isSkipAllowed(int opcode, Object[] args) {
        // Whatever invoke returns comes back untyped, and the caller casts it.
        return player().invoke(opcode, args);
    }

    public static void addPlayerListener(PlayerStateListener listener, ZoneType zone) {
        player().addListener(listener, zone);
    }

    public static void addPlaybackListener(PlayerStateListener listener, ZoneType zone) {
        player().addListener(listener, zone);
    }

    public static void registerPlayerListener(PlayerStateListener listener, ZoneType zone) {
        player().addListener(listener, zone);
    }

    public static void registerPlaybackListener(PlayerStateListener listener, ZoneType zone) {
        player().addListener(listener, zone);
    }

    public static void unregisterPlayerListener(PlayerStateListener listener, ZoneType zone) {
        // Matches a listener added through any of the four add methods, since each one passes the
        // same listener and zone to addListener.
        player().removeListener(listener, zone);
    }

    public static void unregisterPlaybackListener(PlayerStateListener listener, ZoneType zone) {
        player().removeListener(listener, zone);
    }

    public static void unregisterPlayerStateListener(PlayerStateListener listener, ZoneType zone) {
        player().removeListener(listener, zone);
    }
}
