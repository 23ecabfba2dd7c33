package com.solrovia.playfi.sdk.local;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * Represents the {@link PlayerSource} for local media.
 */
class LocalMediaSource implements PlayerSource {

    /**
     * Get the {@link LocalMediaSource} singleton instance.
     *
     * @return the local media source instance
     */
    static synchronized LocalMediaSource getInstance() {
        // The holder class loads on the first call, so the instance is created then, and only
        // once. Class initialization makes that creation thread safe.
        return SourceHolder.INSTANCE;
    }

    /**
     * Identifies this source as LOCAL_MEDIA to the player.
     */
    @Override
    public PlayerTypes.Source getSource() {
        return PlayerTypes.Source.LOCAL_MEDIA;
    }

    /**
     * All capabilities and availability are constant true. Nothing in this class consults the
     * device or the media store.
     */
    @Override
    public boolean supportsRepeat() {
        return true;
    }

    @Override
    public boolean supportsShuffle() {
        return true;
    }

    @Override
    public boolean supportsSeek() {
        return true;
    }

    @Override
    public boolean supportsQueue() {
        return true;
    }

    @Override
    public boolean supportsVolume() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Lazy initialization solution (Initialization on demand holder idiom)
     */
    private static class SourceHolder {

        /**
         * The local media source instance.
         */
        private static final LocalMediaSource INSTANCE = new LocalMediaSource();
    }
}
