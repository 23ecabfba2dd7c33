/*
 * Stateless singleton telling the player how iHeartRadio live sources are handled: played from an
 * HLS URL and carrying metadata, with no media scanner, server proxy or server stream URI.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * Class that represents the iHeartRadio Live Radio Source: a live stream handed over as a URL.
 */
@SuppressWarnings("WeakerAccess")
class IHeartRadioLiveRadio implements PlayerSource {

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and only once.
     */
    private static class InstanceHolder {
        private static final IHeartRadioLiveRadio INSTANCE = new IHeartRadioLiveRadio();
    }

    static synchronized IHeartRadioLiveRadio getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public PlayerTypes.MediaType getMediaType() {
        return PlayerTypes.MediaType.IHEARTRADIO_LIVE_RADIO;
    }

    @Override
    public boolean isUrl() {
        return true;
    }

    @Override
    public boolean isHls() {
        return true;
    }

    @Override
    public boolean useMediaScanner() {
        return false;
    }

    @Override
    public boolean hasMetadata() {
        return true;
    }

    @Override
    public boolean requiresServerProxy() {
        return false;
    }

    @Override
    public boolean requiresServerStreamUri() {
        return false;
    }
}
