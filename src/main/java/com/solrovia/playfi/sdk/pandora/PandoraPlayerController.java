package com.solrovia.playfi.sdk.pandora;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.player.PlaybackHandler;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

/**
 * The controller for Pandora. They pass functionality to its respective manager for each function.
 *
 * @hide
 */
class PandoraPlayerController implements PlaybackHandler {

    /**
     * The internal class that encapsulates the singleton instance of the manager.
     *
     */
    private static class PandoraPlayerControllerHolder {
        private static final PandoraPlayerController instance = new PandoraPlayerController();
    }

    /**
     * Gets the singleton instance of the Pandora Player Controller
     *
     * @return The singleton instance of the Pandora Player Controller.
     */
    static PandoraPlayerController getInstance() {
        return PandoraPlayerControllerHolder.instance;
    }

    private final PandoraCore manager;

    private PandoraPlayerController() {
        // Bound once at construction, so every call below goes to the same PandoraCore instance.
        manager = PandoraCore.getInstance();
    }

    /**
     * The player's next track: a user's skip counts against the skip limit, the end of a track does not.
     */
    @Override
    public boolean gotoNext(MediaType mediaType, boolean userSkip, ZoneType zoneType) {
        return userSkip ? skip(mediaType, false, zoneType) : manager.next(zoneType);
    }

    @Override
    public boolean skip(MediaType mediaType, boolean showingFeedback, ZoneType zoneType) {
        // mediaType is not passed on; only the feedback flag and the zone reach the core.
        return manager.skip(showingFeedback, zoneType);
    }

    /**
     * @return Returns true if the current track is playable, false otherwise.
     */
    @Override
    public boolean isTrackPlayable() {
        // Returns false when there is no current track.
        return manager.getCurrentTrack() != null && manager.getCurrentTrack().isPlayable();
    }


    @Override
    public void resume() {
       manager.resume();

    }

    /**
     * Applications can call this method to send a user track feedback for the current track,
     *
     * @param negative True to dislike the feedback or false to like
     * @return Returns true if the feedback for the current track is valid, false otherwise
     */
    @Override
    public boolean sendFeedback(MediaType mediaType, boolean negative, ZoneType zoneType) {
        // Only the dislike flag is passed on; mediaType and zoneType are not used.
        return manager.sendFeedback(negative);
    }

    @Override
    public void pause() {
        manager.pause();
    }

    /**
     * Mute/unmute the speaker.
     *
     * @param isMuted True to mute, false to unmute.
     */
    @Override
    public void setMuted(boolean isMuted) {
        manager.setMuted(isMuted);
    }

    /**
     * Reports an unsupported partner to the player and the error manager when Pandora is not supported.
     */
    @Override
    public boolean checkSupported(ZoneType zoneType) {
        // When unsupported, this raises a player event, then a zone event, then a
        // PARTNER_NOT_SUPPORTED error for this zone, in that order, and returns false. When
        // supported, nothing is posted.
        boolean isOnline = this.manager.isSupported();
        if(!isOnline) {
            PlayerManager.getInstance().postEvent(391808, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zoneType});
            PlayerManager.getInstance().postZoneEvent(zoneType, 9932677, new Object[0]);
            ErrorManager.getInstance().setError(ErrorCode.PARTNER_NOT_SUPPORTED, zoneType);

        }
        return isOnline;
    }

    @Override
    public boolean isDeviceSupported(PlayFiDevice playFiDevice, ZoneType zoneType) {
        return manager.isDeviceSupported(playFiDevice,zoneType);
    }
}
