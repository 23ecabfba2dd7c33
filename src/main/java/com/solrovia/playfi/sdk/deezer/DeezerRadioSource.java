package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * What the player may do with a radio channel: pause and go to the next track.
 */
class DeezerRadioSource implements PlayerSource {

    private static final DeezerRadioSource instance = new DeezerRadioSource();

    static DeezerRadioSource getInstance() {
        return instance;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.DEEZER_RADIO;
    }

    @Override
    public boolean isPausable() {
        return true;
    }

    @Override
    public boolean isSkippable() {
        return true;
    }
}
