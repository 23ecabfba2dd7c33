/*
 * Reports the Dropbox media type and a fixed set of capability flags to the player layer.
 * DropboxFacade registers the single instance of this class as the feature's only source.
 */
package com.solrovia.playfi.sdk.dropbox;

import com.solrovia.playfi.sdk.player.PlayerSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * This is singleton class. This class implements the generic PlayerSource
 * interface and provides functionality specific to instance of DropboxPlayerSource.
 */
class DropboxPlayerSource implements PlayerSource {
    private static class InstanceHolder {
        private static final DropboxPlayerSource instance = new DropboxPlayerSource();
    }

    /**
     * The holder class already makes creation lazy and thread-safe, so synchronized only
     * serializes the lookup.
     */
    static synchronized DropboxPlayerSource getInstance() {
        return DropboxPlayerSource.InstanceHolder.instance;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.DROPBOX_MEDIA;
    }

    @Override
    public boolean isPlaybackSupported() {
        return true;
    }

    @Override
    public boolean isPlaylistSupported() {
        return true;
    }

    @Override
    public boolean isShuffleSupported() {
        return true;
    }

    @Override
    public boolean isRepeatSupported() {
        return true;
    }

    @Override
    public boolean isVolumeControlSupported() {
        // Volume control and streaming are reported as unsupported, while playback, playlists,
        // shuffle and repeat are reported as supported.
        return false;
    }

    @Override
    public boolean isStreamingSupported() {
        return false;
    }

}
