/*
 * Gives fixed answers about which player controls the radio media type allows: skip forward,
 * transport controls and grouping, but no seek, skip back or instant mix. One shared instance is
 * built lazily by the nested holder on the first getInstance call, and every query returns a
 * constant, so the object keeps no state.
 */
package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * Provider for constant rhapsody and radio service support information.
 */
class RhapsodyRadioProvider implements PlayerSource {

    synchronized static RhapsodyRadioProvider getInstance() {
        return RhapsodyRadioProvider.InstanceHolder.instance;
    }

    /**
     * The JVM initializes this holder, and so builds the single instance, only when getInstance
     * first reads it; class initialization runs once and is thread safe.
     */
    private static class InstanceHolder {
        private static final RhapsodyRadioProvider instance = new RhapsodyRadioProvider();
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.RHAPSODY_RADIO;
    }

    @Override
    public boolean supportsSeek() {
        return false;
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
        return false;
    }

    @Override
    public boolean supportsInstantMix() {
        return false;
    }
}
