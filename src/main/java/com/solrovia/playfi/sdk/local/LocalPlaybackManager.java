/*
 * Adapts the player's PlaybackHandler interface to local media by forwarding each call to the
 * LocalMediaEngine singleton. LocalMediaFacade holds the same engine, so queue, shuffle and
 * playback state changed through either object are seen by the other. Only one instance exists,
 * and it is created on the first getInstance call.
 */
package com.solrovia.playfi.sdk.local;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.PlaybackHandler;
import com.solrovia.playfi.sdk.player.PlayerTypes;

public class LocalPlaybackManager implements PlaybackHandler {
    /**
     * Taken once at construction; every method here reads or changes this shared engine.
     */
    private LocalMediaEngine engine = LocalMediaEngine.getInstance();

    /**
     * Package-private. The holder class loads on the first call, so the instance is built lazily
     * and only once, with class initialization guarding concurrent first calls.
     */
    static LocalPlaybackManager getInstance() {
        return PlaybackHolder.INSTANCE;
    }

    @Override
    public boolean play(boolean isShuffle, ZoneType zoneType) {
        return engine.play(isShuffle, zoneType);
    }

    @Override
    public boolean stop(ZoneType zoneType) {
        return engine.stop(zoneType);
    }

    @Override
    public void pause() {
        engine.pause();
    }

    @Override
    public void resume() {
        engine.resume();
    }

    @Override
    public boolean playFromSource(PlayerTypes.Source source, ZoneType zoneType, boolean searchLocal) {
        return engine.playFromSource(source, zoneType, searchLocal);
    }

    @Override
    public void toggleShuffle() {
        // Flips shuffle from the engine's current value. Because setModes sets both modes at once,
        // repeat is turned on by every toggle, whatever its prior state.
        engine.setModes(!engine.isShuffling(), true);
    }

    @Override
    public void clearQueue() {
        engine.clearQueue();
    }

    @Override
    public boolean isShuffling() {
        return engine.isShuffling();
    }

    @Override
    public PlaybackController getPlaybackState() {
        return engine.getPlaybackState();
    }

    /**
     * Lazy initialization solution (Initialization on demand holder idiom)
     */
    private static class PlaybackHolder {

        /**
         * The local playback manager instance.
         */
        private static final LocalPlaybackManager INSTANCE = new LocalPlaybackManager();
    }
}
