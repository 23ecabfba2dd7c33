package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * Class that represents the iHeartRadio Custom Talk Source.
 *
 */
@SuppressWarnings("WeakerAccess")
class IHeartRadioCustomTalk implements PlayerSource {

    // Lazy loading singleton
    private static class InstanceHolder {
        /**
         * The JVM runs InstanceHolder's initializer once, on first access, so only one instance is
         * ever built.
         */
        private static final IHeartRadioCustomTalk INSTANCE = new IHeartRadioCustomTalk();
    }
    /**
     * Every call returns the same shared instance.
     */
    static synchronized IHeartRadioCustomTalk getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public PlayerTypes.MediaType getMediaType() {
        // This type is how the player tells Custom Talk apart from the other sources.
        return PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_TALK;
    }

    /**
     * Returns whether this source is available as a URL.
     *
     * @return Always <code>true</code>
     */
    @Override
    public boolean isUrl() {
        // This is the only flag that differs from Custom Radio, which returns false.
        return true;
    }

    /**
     * Returns whether this source is in HLS format.
     *
     * @return Always <code>true</code>
     */
    @Override
    public boolean isHls() {
        return true;
    }

    /**
     * Returns whether this source should be streamed through the MediaScanner.
     *
     * @return Always <code>false</code>
     */
    @Override
    public boolean useMediaScanner() {
        return false;
    }

    /**
     * Returns whether this source contains metadata.
     *
     * @return Always <code>true</code>
     */
    @Override
    public boolean hasMetadata() {
        return true;
    }

    /**
     * Returns whether this source requires being proxied through the server.
     *
     * @return Always <code>false</code>
     */
    @Override
    public boolean requiresServerProxy() {
        return false;
    }

    /**
     * Returns whether this source requires using a Server Stream URI
     *
     * @return Always <code>false</code>
     */
    @Override
    public boolean requiresServerStreamUri() {
        return false;
    }
}
