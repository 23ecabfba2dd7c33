/*
 * Supplies the playback capabilities of Google Play media as one lazily created shared instance:
 * pause, skip in both directions and seek are allowed, shuffle and repeat are not, and the media
 * type is GOOGLE_PLAY_MEDIA.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

class GooglePlayMusicSource implements PlayerSource {
    static synchronized GooglePlayMusicSource getInstance(){
        return InstanceHolder.INSTANCE;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.GOOGLE_PLAY_MEDIA;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSkipForward() {
        return true;
    }

    @Override
    public boolean canSkipBackward() {
        return true;
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public boolean canShuffle() {
        return false;
    }

    @Override
    public boolean canRepeat() {
        return false;
    }

    // Lazy holder class for getting a singleton instance
    private static class InstanceHolder {
        /**
         * The JVM creates this instance on first access to InstanceHolder, so the synchronized
         * getter only reads it.
         */
        private static final GooglePlayMusicSource INSTANCE = new GooglePlayMusicSource();
    }

}
