/*
 * Describes SiriusXm playback to the player layer as live radio that cannot be seeked, skipped,
 * paused, shuffled or repeated, through one shared instance.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * A {@link PlayerSource} implementation for Sirius XM sources.
 */
class SiriusXmPlayerSource implements PlayerSource {

    @Override
    public MediaType getMediaType() {
        return MediaType.SIRIUSXM_RADIO;
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public boolean isPausable() {
        return false;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public boolean isShuffleable() {
        return false;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    /**
     * The instance is created on the first call to getInstance(), because the JVM initialises this
     * nested class only when INSTANCE is first accessed.
     */
    private static class SingletonHolder {
        private static final SiriusXmPlayerSource INSTANCE = new SiriusXmPlayerSource();
    }

    static synchronized SiriusXmPlayerSource getInstance() {
        return SiriusXmPlayerSource.SingletonHolder.INSTANCE;
    }
}
