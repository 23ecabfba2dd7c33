/*
 * Reports the fixed playback capabilities of Amazon radio content to the player layer through one
 * lazily created instance; every answer is a constant, so callers can ask at any time.
 */
package com.solrovia.playfi.sdk.amazon;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * Next, previous, pause and shuffle are allowed, while repeat and rating are refused, which is
 * where radio differs from the track source.
 */
class AmazonRadioPlayerSource implements PlayerSource {
    //-- Singleton Instance
    private static class AmazonRadioPlayerSourceHolder {
        /**
         * Built on the first getInstance call, when the JVM first loads this holder class, not
         * when the outer class loads.
         */
        private static final AmazonRadioPlayerSource INSTANCE = new AmazonRadioPlayerSource();
    }

    //-- Methods
    static synchronized AmazonRadioPlayerSource getInstance() {
        return AmazonRadioPlayerSourceHolder.INSTANCE;
    }

    @Override
    public PlayerTypes.MediaType getSourceType() {
        return PlayerTypes.MediaType.AMAZON_RADIO;
    }

    @Override
    public boolean supportsNext() {
        return true;
    }

    @Override
    public boolean supportsPrevious() {
        return true;
    }

    @Override
    public boolean supportsPause() {
        return true;
    }

    @Override
    public boolean supportsShuffle() {
        return true;
    }

    @Override
    public boolean supportsRepeat() {
        return false;
    }

    @Override
    public boolean supportsRating() {
        return false;
    }
}
