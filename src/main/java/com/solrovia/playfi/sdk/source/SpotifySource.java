/*
 * Spotify player source with fixed capabilities: always available and enabled, with pause and skip
 * in both directions supported and seeking not. SourceRegistry adds the single instance when it is
 * created.
 */
package com.solrovia.playfi.sdk.source;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * Initiate the Spotify MediaSource player.
 */
public final class SpotifySource implements PlayerSource {

    /**
     * Lazy Singleton Implementation for SpotifySource.
     */
    private static class SpotifySourceHolder {
        private static final SpotifySource INSTANCE = new SpotifySource();
    }

    /**
     * Gets the singleton instance.
     */
    static synchronized SpotifySource getInstance() {
        // The holder class is loaded on the first call, so the instance is built only then, and
        // class initialization builds it just once.
        return SpotifySourceHolder.INSTANCE;
    }

    @Override
    public PlayerTypes.MediaType getMediaType() {
        return PlayerTypes.MediaType.SPOTIFY_MEDIA;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    @Override
    public boolean supportsPause() {
        return true;
    }

    @Override
    public boolean supportsSkipNext() {
        return true;
    }

    @Override
    public boolean supportsSkipPrevious() {
        return true;
    }
}
