/*
 * Supplies one shared PlayerSource that describes Qobuz tracks and reports every playback control
 * as available.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerSource;

/**
 * Player source features for the Qobuz service
 */
class QobuzPlayerSource implements PlayerSource {

    /**
     * The holder class is initialized only on the first call here, which is when the instance is
     * created. JVM class initialization already makes that creation happen once.
     */
    static synchronized QobuzPlayerSource getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.QOBUZ_TRACK;
    }

    /**
     * This and each capability check after it return true unconditionally, whatever the track or
     * zone.
     */
    @Override
    public boolean isPausable() {
        return true;
    }

    @Override
    public boolean isStoppable() {
        return true;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public boolean isSkippable() {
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

    /**
     * Private holder class for instantiation of singleton.
     */
    private static class InstanceHolder {
        private static final QobuzPlayerSource instance = new QobuzPlayerSource();
    }
}
