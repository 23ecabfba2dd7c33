package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * What the player may do with the user's flow: pause and go to the next track.
 */
class DeezerUserSource implements PlayerSource {

    private static final DeezerUserSource instance = new DeezerUserSource();

    static DeezerUserSource getInstance() {
        return instance;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.DEEZER_USER;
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
