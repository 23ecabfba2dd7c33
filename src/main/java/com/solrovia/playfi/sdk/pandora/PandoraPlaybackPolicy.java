package com.solrovia.playfi.sdk.pandora;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * A singleton that describes Pandora playback policy
 *
 * @hide
 */
class PandoraPlaybackPolicy implements PlayerSource {

    /**
     * The internal class that encapsulates the singleton instance of the manager.
     */
    private static class PandoraPlaybackPolicyHolder {
        private static final PandoraPlaybackPolicy instance = new PandoraPlaybackPolicy();
    }

    /**
     * Gets the singleton instance of the Pandora Playback Policy
     *
     * @return The singleton instance for the Pandora Playback Policy.
     */
    static synchronized PandoraPlaybackPolicy getInstance() {
        // The holder already guarantees a single instance; the synchronized modifier only
        // serialises callers of this getter.
        return PandoraPlaybackPolicyHolder.instance;
    }

    /**
     * Capabilities reported to the player: pause and skip are supported, while seek, previous,
     * repeat and shuffle are reported as unsupported.
     */
    @Override
    public MediaType getMediaType() {
        return MediaType.PANDORA_MEDIA;
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    @Override
    public boolean supportsPause() {
        return true;
    }

    @Override
    public boolean supportsPrevious() {
        return false;
    }

    @Override
    public boolean supportsSkip() {
        return true;
    }

    @Override
    public boolean supportsRepeat() {
        return false;
    }

    @Override
    public boolean supportsShuffle() {
        return false;
    }
}
