/*
 * Adapts the generic PlaybackHandler interface to Dropbox playback by forwarding each call to the
 * DropboxCore singleton. That singleton is captured in a field when the single instance is
 * created. The private constructor and holder class allow only that one instance, reached through
 * getInstance.
 */
package com.solrovia.playfi.sdk.dropbox;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlaybackHandler;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

class DropboxPlaybackHandler implements PlaybackHandler {

    private DropboxCore backend = DropboxCore.getInstance();

    private static class InstanceHolder{
        private static final DropboxPlaybackHandler instance = new DropboxPlaybackHandler();
    }

    private DropboxPlaybackHandler(){}

    static DropboxPlaybackHandler getInstance(){
        return InstanceHolder.instance;
    }

    @Override
    public boolean playPrevious(boolean fromBackend, ZoneType zoneType) {
        return backend.playPrevious(fromBackend, zoneType);
    }

    @Override
    public void stop() {
        // The interface's stop maps to the core's stopPlayback, not to its stop method.
        backend.stopPlayback();
    }

    @Override
    public boolean playNext(boolean fromBackend, ZoneType zoneType) {
        return backend.playNext(fromBackend, zoneType);
    }

    @Override
    public boolean playMedia(MediaType mediaType, ZoneType zoneType, boolean fromBackend) {
        return backend.playMedia(mediaType, zoneType, fromBackend);
    }

}
