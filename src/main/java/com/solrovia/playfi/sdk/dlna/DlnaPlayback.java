/*
 * Adapts the player layer's PlaybackHandler calls onto the DlnaManager2 singleton and keeps no
 * state of its own, so the playing flag, the queue and the skip position all live in DlnaManager2.
 * Most methods forward one to one. The handler-style gotoNext and skipPrevious overloads drop
 * their media-type and flag arguments and pass only the zone on.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.PlaybackHandler;
import com.solrovia.playfi.sdk.player.PlayerTypes;

class DlnaPlayback implements PlaybackHandler {

    private DlnaManager2 dlnaManager ;

    /**
     * Private so the holder builds the only instance; it takes DlnaManager2's singleton once and
     * keeps it.
     */
    private DlnaPlayback() {
        dlnaManager = DlnaManager2.getInstance();
    }

    static DlnaPlayback getInstance(){
        return InstanceHolder.INSTANCE;
    }

    @Override
    public boolean play(ControllerEnums.ZoneType zoneType){
        return dlnaManager.play(zoneType);
    }

    @Override
    public boolean setPlaybackState(boolean playing,ControllerEnums.ZoneType zoneType){
        return dlnaManager.setPlaybackState(playing, zoneType);
    }

    @Override
    public void skipNext(){
        dlnaManager.skipNext();
    }

    @Override
    public void skipPrevious(){
        dlnaManager.skipPrevious();
    }

    /**
     * Only zoneType reaches DlnaManager2, and the result is whatever
     * DlnaManager2.skipNext(zoneType) returns, whatever mediaType or userSkip hold.
     */
    @Override
    public boolean gotoNext(PlayerTypes.MediaType mediaType, boolean userSkip, ControllerEnums.ZoneType zoneType){
        return dlnaManager.skipNext(zoneType);
    }

    /**
     * As with gotoNext, mediaType and rewind are not passed on; only the zone reaches
     * DlnaManager2.skipPrevious.
     */
    @Override
    public boolean skipPrevious(PlayerTypes.MediaType mediaType, boolean rewind, ControllerEnums.ZoneType zoneType){
        return dlnaManager.skipPrevious(zoneType);
    }

    @Override
    public boolean prepare(PlayerTypes.MediaType mediaType,ControllerEnums.ZoneType zoneType,boolean queue){
        return dlnaManager.prepare(mediaType, zoneType,queue);
    }

    /**
     * Reads the flag and writes its opposite in two separate calls; for example, if isPlaying
     * returns true, setPlaying(false) follows.
     */
    @Override
    public void togglePlayPause(){
        dlnaManager.setPlaying(!dlnaManager.isPlaying());
    }

    @Override
    public void stop(){
        dlnaManager.stopPlayback();
    }

    @Override
    public boolean isPlaying(){
        return dlnaManager.isPlaying();
    }

    @Override
    public PlaybackController getPlaybackController(){
        return dlnaManager.getPlaybackController();
    }

    private static class InstanceHolder{
        private static final DlnaPlayback INSTANCE = new DlnaPlayback();
    }
}
