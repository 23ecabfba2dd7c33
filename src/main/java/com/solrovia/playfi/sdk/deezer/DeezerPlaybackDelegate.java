/*
 * Adapts the player's PlaybackHandler interface to Deezer by forwarding each call to the shared
 * DeezerApi singleton, which holds the playback state. The delegate itself keeps only that
 * reference, and one instance is created lazily through the holder class on the first getInstance
 * call.
 */
package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.PlaybackHandler;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * Playback delegate for Deezer content.
 */
class DeezerPlaybackDelegate implements PlaybackHandler {

    /**
     * Fetched once at construction; every handler method goes through this reference.
     */
    private DeezerApi service;

    private DeezerPlaybackDelegate() {
        service = DeezerApi.getInstance();
    }

    /**
     * Returns the single instance; the JVM initializes InstanceHolder once, so concurrent first
     * calls still get the same object.
     */
    static DeezerPlaybackDelegate getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean isPlayable(final MediaType mediaType, final ZoneType zoneType) {
        // The zone type is not forwarded, so playability depends only on the media type.
        return service.isPlayable(mediaType);
    }

    @Override
    public boolean enqueue(final MediaType mediaType, final boolean shuffle, final ZoneType zoneType) {
        return service.enqueue(mediaType, shuffle, zoneType);
    }

    @Override
    public boolean playNext(final MediaType mediaType, final boolean shuffle, final ZoneType zoneType) {
        return service.playNext(mediaType, shuffle, zoneType);
    }

    @Override
    public void pause() {
        service.pause();
    }

    @Override
    public boolean load(final MediaType mediaType, final boolean shuffle, final ZoneType zoneType) {
        // Unlike enqueue, playNext and start, load passes no zone type to the service.
        return service.load(mediaType, shuffle);
    }

    @Override
    public void resume() {
        service.resume();
    }

    @Override
    public boolean start(final MediaType mediaType, final ZoneType zoneType, final boolean shuffle) {
        return service.start(mediaType, zoneType, shuffle);
    }

    @Override
    public void togglePlayback() {
        service.setShuffle(!service.isShuffle());
    }

    @Override
    public void release() {
        // Releasing the handler stops Deezer playback through the service.
        service.stop();
    }

    @Override
    public boolean isPlaying() {
        return service.isShuffle();
    }

    @Override
    public PlaybackController getController() {
        return service.getController();
    }

    private static class InstanceHolder {
        private static final DeezerPlaybackDelegate instance = new DeezerPlaybackDelegate();
    }
}
