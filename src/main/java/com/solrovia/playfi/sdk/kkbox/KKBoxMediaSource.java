package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * @brief This class is responsible for implementing all the methods within
 * PlayerSource interface and gets the features enabled/disabled of
 * kkbox source.
 */
class KKBoxMediaSource implements PlayerSource {

    /**
     * @return The singleton of kkbox media source
     */
    static synchronized KKBoxMediaSource getInstance() {
        return SourceHolder.INSTANCE;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.KKBOX_MEDIA;
    }

    @Override
    public boolean isSeekSupported() {
        return true;
    }

    @Override
    public boolean isNextSupported() {
        return true;
    }

    @Override
    public boolean isPreviousSupported() {
        return true;
    }

    @Override
    public boolean isPauseSupported() {
        return true;
    }

    @Override
    public boolean isRepeatSupported() {
        return false;
    }

    @Override
    public boolean isShuffleSupported() {
        return false;
    }

    private static class SourceHolder {
        private static final KKBoxMediaSource INSTANCE = new KKBoxMediaSource();
    }

}
