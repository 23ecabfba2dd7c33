package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * What the player may do with a queue of Deezer tracks: pause, seek, skip both ways, shuffle and repeat.
 */
class DeezerTrackSource implements PlayerSource {

    private static final DeezerTrackSource instance = new DeezerTrackSource();

    static DeezerTrackSource getInstance() {
        return instance;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.DEEZER_TRACK;
    }

    @Override
    public boolean isPausable() {
        return true;
    }

    @Override
    public boolean supportsSeek() {
        return true;
    }

    @Override
    public boolean isSkippable() {
        return true;
    }

    @Override
    public boolean supportsPrevious() {
        return true;
    }

    @Override
    public boolean isShuffleable() {
        return true;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }
}
