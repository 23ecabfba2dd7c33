package com.solrovia.playfi.sdk.player;

/**
 * A {@link PlayerStateListener} under the name its screens use.
 */
public interface PlayerListener2 extends PlayerStateListener {
}
