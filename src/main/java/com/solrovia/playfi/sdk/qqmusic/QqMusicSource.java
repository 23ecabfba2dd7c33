/*
 * Describes the QQ Music source to the player layer as one shared PlayerSource: its media type and
 * which features it offers. Search, playlists, favorites, stations and tracks are reported as
 * supported; radio is not.
 */
package com.solrovia.playfi.sdk.qqmusic;

import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerSource;

class QqMusicSource implements PlayerSource {

    /**
     * Used to retrieve the singleton {@link QqMusicSource} instance.
     *
     * @return The singleton {@link QqMusicSource} instance.
     */
    static synchronized QqMusicSource getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.QQMUSIC_MEDIA;
    }

    @Override
    public boolean isRadioSupported() {
        return false;
    }

    @Override
    public boolean isSearchSupported() {
        return true;
    }

    @Override
    public boolean isPlaylistSupported() {
        return true;
    }

    @Override
    public boolean isFavoriteSupported() {
        return true;
    }

    @Override
    public boolean isStationSupported() {
        return true;
    }

    @Override
    public boolean isTrackSupported() {
        return true;
    }

    /**
     * The holder class is initialized only on the first getInstance call, and the JVM's class
     * initialization creates exactly one instance even across threads.
     */
    private static class InstanceHolder {
        private final static QqMusicSource INSTANCE = new QqMusicSource();
    }
}
