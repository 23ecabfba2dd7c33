/*
 * Package-private singleton PlayerSource that reports fixed capabilities: Beats media type, with
 * skip forward, transport controls and grouping on, and seek, skip back and instant mix off.
 */
package com.solrovia.playfi.sdk.beatsmusic;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * Implementation of a PlayerSource for Beats music.
 * @hide
 */
class BeatsMusicProvider implements PlayerSource{

    /**
     * The JVM initialises this holder class on first use, so the single instance is built on the
     * first getInstance call and never before it.
     */
    private static class InstanceHolder{
        private static final BeatsMusicProvider instance = new BeatsMusicProvider();
    }

    static synchronized BeatsMusicProvider getInstance(){
        return InstanceHolder.instance;
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    @Override
    public PlayerTypes.MediaType getMediaType() {
        return PlayerTypes.MediaType.BEATS_MEDIA;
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
