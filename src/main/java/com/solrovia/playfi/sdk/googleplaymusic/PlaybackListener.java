package com.solrovia.playfi.sdk.googleplaymusic;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * This class responds to player events by forwarding each of them to the AppResources.
 */
class PlaybackListener implements PlayerListener {

    /**
     * Captured when the single instance is constructed, so AppResources.getInstance() runs on the
     * first getInstance() call here.
     */
    private AppResources appResources = AppResources.getInstance();

    /**
     * Private, so the holder's instance is the only one.
     */
    private PlaybackListener() { }

    /**
     * This method lazy loads the {@link PlaybackListener}.
     *
     * @return This returns the {@link PlaybackListener} instance.
     */
    static PlaybackListener getInstance() {
        // The holder class is initialised on first access, and the JVM runs that initialisation
        // once, even with concurrent callers.
        return PlaybackListener.InstanceHolder.instance;
    }

    /**
     * This method is a redirect to the {@link AppResources#onPlaybackStarted()}.
     */
    @Override
    public void onPlaybackStarted() {
        // Every callback forwards its arguments unchanged and returns the AppResources result as
        // is. This class keeps no state of its own.
        appResources.onPlaybackStarted();
    }

    /**
     * This method is a redirect to the {@link AppResources#onPlaybackStopped()}.
     */
    @Override
    public void onPlaybackStopped() {
        appResources.onPlaybackStopped();
    }

    /**
     * This method is a redirect to the {@link AppResources#canSkip(PlayerTypes.MediaType, ControllerEnums.ZoneType, boolean)}.
     *
     * @param mediaType Passed on unchanged.
     * @param zoneType Passed on unchanged.
     * @param b Passed on unchanged.
     * @return This returns the result of the {@link AppResources}.
     */
    @Override
    public boolean canSkip(PlayerTypes.MediaType mediaType, ControllerEnums.ZoneType zoneType, boolean b) {
        return appResources.canSkip(mediaType, zoneType, b);
    }

    /**
     * This method is a redirect to the {@link AppResources#resume(boolean, ControllerEnums.ZoneType)}.
     *
     * @param source Passed on unchanged.
     * @param type Passed on unchanged.
     * @return This returns the result of the {@link AppResources}.
     */
    @Override
    public boolean resume(final boolean source, final ControllerEnums.ZoneType type) {
        return appResources.resume(source, type);
    }

    /**
     * This method is a redirect to the {@link AppResources#pause(boolean, ControllerEnums.ZoneType)}.
     *
     * @param source Passed on unchanged.
     * @param type Passed on unchanged.
     * @return This returns the result of the {@link AppResources}.
     */
    @Override
    public boolean pause(final boolean source, final ControllerEnums.ZoneType type) {
        return appResources.pause(source, type);
    }

    /**
     * Holder class to provide a lazy instantiation of the {@link PlaybackListener}.
     */
    private static class InstanceHolder {
        private static final PlaybackListener instance = new PlaybackListener();
    }
}
