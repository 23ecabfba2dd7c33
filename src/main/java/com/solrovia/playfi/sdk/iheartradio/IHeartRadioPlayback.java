/*
 * Adapts the player's PlaybackHandler callbacks to the shared iHeartRadio service singleton. One
 * instance, held in a nested holder class, looks up the service once in its constructor. Every
 * method except canGoPrevious forwards to that service.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.player.PlaybackHandler;
import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.player.PlayerEvents;

public class IHeartRadioPlayback implements PlaybackHandler {

    private IHeartRadioSingleton service;


    private IHeartRadioPlayback(){
        service =  IHeartRadioSingleton.getInstance();
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is created once, on
     * first use, under the JVM's class-initialization lock.
     */
    private static class InstanceHolder {
        private static final IHeartRadioPlayback INSTANCE = new IHeartRadioPlayback();
    }

    static IHeartRadioPlayback getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public boolean canGoPrevious(MediaType mediaType, boolean b, ZoneType zoneType) {
        // Going back is never offered, whatever the media type, flag or zone.
        return false;
    }

    @Override
    public void updateNowPlaying(ZoneType zoneType, String stationName, String stationSubject, String albumName, String artURL, String trackTitle) {
        service.updateNowPlaying(zoneType, stationName, stationSubject, albumName, artURL, trackTitle);
    }

    @Override
    public PlayerEvents.StreamFormat getStreamFormat(String url, ZoneType zoneType) {
       return service.getStreamFormat(url, zoneType);
    }

    @Override
    public void onAppClosed() {
        service.onAppClosed();
    }


    @Override
    public boolean canGoNext(MediaType mediaType, boolean b, ZoneType zoneType) {
        return service.canGoNext(mediaType, b, zoneType);
    }

    @Override
    public boolean gotoNext(MediaType mediaType, boolean b, ZoneType zoneType) {
        return service.gotoNext(mediaType, b, zoneType);
    }

    @Override
    public void stopStreamReport() {
        // Reports the stream end as APP_CLOSED, whereas the manager's stopStreamReport reports
        // STREAM_STOPPED.
        service.stopPlayback(StreamReportTypes.StreamReportStep.StreamEndReason.APP_CLOSED);
    }

}
