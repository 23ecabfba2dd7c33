/*
 * Adapts the player layer's PlaybackHandler interface onto the JukeSession singleton, and every
 * call forwards to the session. The session is looked up once, at construction, so
 * JukeSession.getInstance must be usable when this class's instance is first created. The play
 * overloads pass the MediaType on, while playShuffled and setShuffle drop it.
 */
package com.solrovia.playfi.sdk.juke;

import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlaybackHandler;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;

class JukePlaybackController implements PlaybackHandler {

    private final JukeSession session;

    private static class SingletonHolder {
        private static final JukePlaybackController instance = new JukePlaybackController();
    }

    static JukePlaybackController getInstance() {
        return JukePlaybackController.SingletonHolder.instance;
    }

    private JukePlaybackController() {
        this.session = JukeSession.getInstance();
    }

    @Override
    public boolean play(MediaType type, ZoneType zone) {
        return session.play(type, zone);
    }

    @Override
    public boolean playShuffled(MediaType type, boolean playedByUser, ZoneType zone) {
        // The MediaType is dropped here, so shuffled play depends only on playedByUser and the
        // zone.
        return session.playShuffled(playedByUser, zone);
    }

    @Override
    public boolean play(MediaType type, ZoneType zone, boolean immediate) {
        return session.play(type, zone, immediate);
    }

    @Override
    public boolean play(MediaType type, boolean playedByUser, ZoneType zone) {
        return session.play(type, playedByUser, zone);
    }

    /**
     * The player's end of a track (or the user's skip) plays the next track of the queue.
     */
    @Override
    public boolean gotoNext(MediaType type, boolean playedByUser, ZoneType zone) {
        // Reuses the user-play overload, so what happens on advancing is decided entirely by the
        // session.
        return play(type, playedByUser, zone);
    }

    @Override
    public void toggleShuffle() {
        // Reads the session's current shuffle flag and sets the opposite value.
        session.setShuffle(!session.isShuffling());
    }

    @Override
    public void stopPlayback() {
        session.stopPlayback();
    }

    @Override
    public boolean isPlaying() {
        return session.isPlaying();
    }

    @Override
    public PlaybackController getPlaybackState() {
        return session.getPlaybackState();
    }

    @Override
    public void reset() {
        // Maps the interface's reset to the session's playback-only reset, not to
        // JukeSession.reset, which JukeManager.reset calls.
        session.resetPlayback();
    }

    @Override
    public void clear() {
        session.clear();
    }

    @Override
    public boolean setShuffle(MediaType type, boolean playedByUser, ZoneType zone) {
        return session.setShuffle(playedByUser, zone);
    }

}
