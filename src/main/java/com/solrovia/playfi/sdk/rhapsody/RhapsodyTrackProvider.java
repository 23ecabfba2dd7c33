/*
 * Gives fixed answers about which player controls the track media type allows; all six capability
 * queries return true. A single stateless instance is created lazily by the nested holder on the
 * first getInstance call.
 */
package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * Provider for constant rhapsody track service support information.
 */
class RhapsodyTrackProvider implements PlayerSource {

    synchronized static RhapsodyTrackProvider getInstance() {
        return RhapsodyTrackProvider.InstanceHolder.instance;
    }

    /**
     * Initialized, and its instance built, only when getInstance first reads it; the JVM runs
     * class initialization once.
     */
    private static class InstanceHolder {
        private static final RhapsodyTrackProvider instance = new RhapsodyTrackProvider();
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.RHAPSODY_TRACK;
    }

    @Override
    public boolean supportsSeek() {
        // Unlike RhapsodyRadioProvider, this source allows seeking, skipping back and instant mix.
        return true;
    }

    @Override
    public boolean supportsSkipForward() {
        return true;
    }

    @Override
    public boolean supportsTransportControls() {
        return true;
    }

    @Override
    public boolean supportsGrouping() {
        return true;
    }

    @Override
    public boolean supportsSkipBack() {
        return true;
    }

    @Override
    public boolean supportsInstantMix() {
        return true;
    }

}
