package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * Class that represents the iHeartRadio Custom Radio Source.
 *
 */
@SuppressWarnings("WeakerAccess")
class IHeartRadioCustomRadio implements PlayerSource {

    // Lazy loading singleton
    private static class InstanceHolder {
        /**
         * The JVM runs InstanceHolder's initializer once, on first access, so only one instance is
         * ever built.
         */
        private static final IHeartRadioCustomRadio INSTANCE = new IHeartRadioCustomRadio();
    }
    /**
     * Every call returns the same shared instance.
     */
    static synchronized IHeartRadioCustomRadio getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public PlayerTypes.MediaType getMediaType() {
        // This type is how the player tells Custom Radio apart from the other sources.
        return PlayerTypes.MediaType.IHEARTRADIO_CUSTOM_RADIO;
    }

    /**
     * Returns whether this source is available as a URL.
     *
     * @return Always <code>false</code>
     */
    @Override
    public boolean isUrl() {
        // Differs from Custom Talk, which reports true here. This source is not handed over as a
        // URL.
        return false;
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
