package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * What the player may do with an artist's radio: pause and go to the next track.
 */
class DeezerArtistSource implements PlayerSource {

    private static final DeezerArtistSource instance = new DeezerArtistSource();

    static DeezerArtistSource getInstance() {
        return instance;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.DEEZER_ARTIST;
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
