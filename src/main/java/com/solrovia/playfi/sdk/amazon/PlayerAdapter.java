/*
 * Adapts the player layer's PlaybackHandler calls onto the AmazonManager singleton, with each
 * method forwarding to the manager and returning its result unchanged. Several calls narrow their
 * arguments on the way: zone type is not passed for startPlayback, prepare or getTrackStatus, and
 * media type is not passed for playNext. stop() and reset() reach different manager methods,
 * stopPlayback and reset.
 */
package com.solrovia.playfi.sdk.amazon;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.PlaybackHandler;
import com.solrovia.playfi.sdk.player.PlayerEvents;
import com.solrovia.playfi.sdk.player.PlayerTypes;

class PlayerAdapter implements PlaybackHandler {
    /**
     * Fetched once at construction; every handler call goes to this same manager.
     */
    private final AmazonManager service;

    static PlayerAdapter getInstance() {
        return InstanceHolder.instance;
    }

    private PlayerAdapter() {
        service = AmazonManager.getInstance();
    }

    /**
     * Holder idiom: the instance is created the first time getInstance runs, and class
     * initialization rules ensure only one is built, even across threads.
     */
    private static class InstanceHolder {
        private static final PlayerAdapter instance = new PlayerAdapter();
    }

    @Override
    public void pause() {
        service.pause();
    }

    @Override
    public boolean startPlayback(PlayerTypes.MediaType mediaType, boolean requestFocus, ControllerEnums.ZoneType zoneType) {
        return service.startPlayback(mediaType, requestFocus);
    }

    @Override
    public boolean playWithSource(PlayerTypes.MediaType mediaType, boolean requestFocus, ControllerEnums.ZoneType zoneType) {
        return service.playWithSource(mediaType, requestFocus, zoneType);
    }

    @Override
    public boolean prepare(PlayerTypes.MediaType mediaType, ControllerEnums.ZoneType zoneType) {
        return service.prepare(mediaType);
    }

    @Override
    public boolean playNext(PlayerTypes.MediaType mediaType, boolean requestFocus, ControllerEnums.ZoneType zoneType) {
        return service.playNext(requestFocus, zoneType);
    }

    @Override
    public void stop() {
        service.stopPlayback();
    }

    @Override
    public PlayerEvents.TrackStatus getTrackStatus(String trackId, ControllerEnums.ZoneType zoneType) {
        return service.getTrackStatus(trackId);
    }

    @Override
    public boolean playQueued(PlayerTypes.MediaType mediaType, ControllerEnums.ZoneType zoneType, boolean showNotification) {
        return service.playQueued(mediaType, zoneType, showNotification);
    }

    @Override
    public void skip() {
        service.skip();
    }

    @Override
    public void reset() {
        service.reset();
    }

    @Override
    public boolean isActive() {
        return service.isActive();
    }

    @Override
    public PlaybackController getController() {
        return service.getController();
    }
}
