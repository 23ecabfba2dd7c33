/*
 * Reports the fixed playback capabilities of Amazon tracks through one lazily created instance;
 * each method returns a constant, so answers never change during playback.
 */
package com.solrovia.playfi.sdk.amazon;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * Player source capabilities for Amazon tracks.
 */
class AmazonTrackPlayerSource implements PlayerSource {
    //-- Singleton Instance
    private static class AmazonTrackPlayerSourceHolder {
        /**
         * Created on the first getInstance call, when the JVM first loads this holder class.
         */
        private static final AmazonTrackPlayerSource INSTANCE = new AmazonTrackPlayerSource();
    }

    //-- Methods
    static synchronized AmazonTrackPlayerSource getInstance() {
        return AmazonTrackPlayerSourceHolder.INSTANCE;
    }

    @Override
    public PlayerTypes.MediaType getSourceType() {
        return PlayerTypes.MediaType.AMAZON_TRACK;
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

    /**
     * Unlike the radio source, tracks allow repeat and rating, so all six capability checks return
     * true here.
     */
    @Override
    public boolean supportsRepeat() {
        return true;
    }

    @Override
    public boolean supportsRating() {
        return true;
    }
}
