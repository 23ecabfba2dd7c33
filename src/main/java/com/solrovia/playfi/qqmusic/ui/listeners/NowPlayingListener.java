package com.solrovia.playfi.qqmusic.ui.listeners;

import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

/**
 * Hears the outcome of a play or play/pause request of the QQ Music screens. The tasks call
 * onPlaybackResult, which hands on to the player's onPlayerResult (and so to onMediaChanged).
 */
public interface NowPlayingListener extends PlayerStateListener {

    default void onPlaybackResult(PlayerResult result) {
        onPlayerResult(result);
    }
}
