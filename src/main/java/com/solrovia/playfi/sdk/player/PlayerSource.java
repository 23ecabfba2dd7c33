package com.solrovia.playfi.sdk.player;

/**
 * A {@link MediaSource} that the player streams from (every music service's source).
 */
public interface PlayerSource extends MediaSource {
}
