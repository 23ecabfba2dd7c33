package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.PlaybackHandler;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * Forwards the player calls to the Rhapsody playback manager.
 * This is a singleton.
 */
class RhapsodyPlayerAdapter implements PlaybackHandler {

    /**
     * Holder class for lazily loading the singleton RhapsodyPlayerAdapter when needed.
     */
    private static class InstanceHolder {
        /**
         * The RhapsodyPlayerAdapter singleton instance.
         */
        private static final RhapsodyPlayerAdapter INSTANCE = new RhapsodyPlayerAdapter();
    }

    /**
     * The playback manager the calls are forwarded to.
     */
    private final RhapsodyPlaybackManager delegate;

    /**
     * Creates a new instance of the RhapsodyPlayerAdapter using the playback manager.
     */
    private RhapsodyPlayerAdapter() {
        delegate = RhapsodyPlaybackManager.getInstance();
    }

    /**
     * Returns the singleton instance of the RhapsodyPlayerAdapter.
     * @return The singleton RhapsodyPlayerAdapter instance reference.
     */
    static RhapsodyPlayerAdapter getInstance() {
        // The holder class is initialized on the first call here. The instance and its playback
        // manager lookup are therefore created lazily and only once, and JVM class initialization
        // guarantees a single instance across threads.
        return InstanceHolder.INSTANCE;
    }

    @Override
    public boolean play(PlayerTypes.MediaType mediaType, ControllerEnums.ZoneType zoneType) {
        return delegate.play(mediaType, zoneType);
    }

    @Override
    public boolean skipNext(PlayerTypes.MediaType mediaType, boolean bUpNext, ControllerEnums.ZoneType zoneType) {
        // The media type is not passed on; the manager's skip takes only the up-next flag and the
        // zone.
        return delegate.skipNext(bUpNext, zoneType);
    }

    @Override
    public boolean gotoNext(PlayerTypes.MediaType mediaType, boolean bUpNext, ControllerEnums.ZoneType zoneType) {
        // The player asks for the next track under this name.
        return skipNext(mediaType, bUpNext, zoneType);
    }

    @Override
    public boolean startPlayback(PlayerTypes.MediaType mediaType, ControllerEnums.ZoneType zoneType, boolean bLoad) {
        return delegate.startPlayback(mediaType, zoneType, bLoad);
    }

    @Override
    public boolean pause(ControllerEnums.ZoneType zoneType) {
        return delegate.pause(zoneType);
    }

    @Override
    public void stop() {
        delegate.stop();
    }

    @Override
    public boolean playNext(PlayerTypes.MediaType mediaType, boolean bUpNext, ControllerEnums.ZoneType zoneType) {
        return delegate.playNext(mediaType, bUpNext, zoneType);
    }

    @Override
    public boolean skipPrevious(PlayerTypes.MediaType mediaType, boolean bUpNext, ControllerEnums.ZoneType zoneType) {
        // As with skipNext, the media type is dropped before forwarding.
        return delegate.skipPrevious(bUpNext, zoneType);
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public void toggleMode() {
        // Flips the manager's current mode state; the read and the write are two separate calls.
        delegate.setModeEnabled(!delegate.isModeEnabled());
    }

    @Override
    public void toggleShuffle() {
        // The player toggles shuffle under this name.
        toggleMode();
    }

    @Override
    public void resume() {
        delegate.resume();
    }

    @Override
    public boolean isModeEnabled() {
        return delegate.isModeEnabled();
    }

    @Override
    public PlaybackController getPlaybackController() {
        return delegate.getPlaybackController();
    }
}
