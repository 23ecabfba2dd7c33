package com.solrovia.playfi.sdk.deezer;

/**
 * The user's favourites on the service.
 */
public final class DeezerFavorites {

    private DeezerFavorites() {
    }

    /**
     * The kinds of favourite; an artist is kept as its radio channel.
     */
    public enum ItemType {
        ALBUM, ARTIST, RADIO, TRACK
    }
}
