package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * This class implements PlayerSource and contains information specific to SiriusXM Players.
 **/
class SiriusXmSource implements PlayerSource {
    /**
     * Holder idiom: the single instance is created when getInstance first runs.
     */
    private static class InstanceHolder {
        //static instance of the object.
        private static final SiriusXmSource instance = new SiriusXmSource();
    }

    /**
     * Returns the singleton instance.
     *
     * @return returns initialized object.
     */
    static synchronized SiriusXmSource getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The capabilities are fixed. Pausing is the only one allowed: skipping either way, seeking,
     * shuffle and repeat are all refused.
     */
    @Override
    public boolean isSkipBackwardAllowed() {
        return false;
    }

    @Override
    public PlayerTypes.MediaType getMediaType() {
        // Every playback from this source reports the episode media type.
        return PlayerTypes.MediaType.SIRIUSXM_EPISODE;
    }

    @Override
    public boolean isSkipForwardAllowed() {
        return false;
    }

    @Override
    public boolean isSeekAllowed() {
        return false;
    }

    @Override
    public boolean isPauseAllowed() {
        return true;
    }

    @Override
    public boolean isShuffleAllowed() {
        return false;
    }

    @Override
    public boolean isRepeatAllowed() {
        return false;
    }
}
