/*
 * Public entry point for DLNA browsing and playback. Every instance method except getSources
 * forwards unchanged to the DlnaManager2 singleton, so state such as the selected server, the
 * playing flag, the queue and the last event lives there. It also owns a one-element source list
 * holding the DlnaMediaType singleton. The single instance is built lazily, on the first
 * getInstance call.
 */
package com.solrovia.playfi.sdk.dlna;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DlnaManager {

    /**
     * Filled once in the constructor. getSources hands out this same list with no copy, so a
     * caller that adds to it changes what every later caller sees.
     */
    private List<MediaSource> sources = new ArrayList<>();
    private DlnaManager2 dlnaManager;

    /**
     * Private, so only InstanceHolder creates the single instance. It binds to DlnaManager2's
     * singleton, which is therefore created no later than this one.
     */
    private DlnaManager() {
        dlnaManager = DlnaManager2.getInstance();
        sources.add(DlnaMediaType.getInstance());
    }

    public static DlnaManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void initialize(Context context) {
        dlnaManager.initialize(context);
    }
    public ItemId getSelectedItemId(){
        return dlnaManager.getSelectedItemId();
    }
    public DlnaEvents.MediaEventType getLastEvent(){
        return dlnaManager.getLastEvent();
    }
    public void notifyEvent(DlnaEvents.MediaEventType mediaEventType){
        dlnaManager.notifyEvent(mediaEventType);
    }
    public BrowseContentSuperSet browseContent(String id, int startIndex, int count) throws DlnaException {
        return dlnaManager.browseContent(id,startIndex,count);
    }
    public void setPlaying(boolean playing){
        dlnaManager.setPlaying(playing);
    }
    public boolean isPlaying(){
        return dlnaManager.isPlaying();
    }
    public PlaybackController getQueue(){
        return dlnaManager.getPlaybackController();
    }
    public void stopPlayback(){
        dlnaManager.stopPlayback();
    }
    public void addContentListener(ControllerEnums.ZoneType zoneType){
        dlnaManager.addContentListener(zoneType);
    }
    /**
     * The list returned is whatever DlnaManager2 returns; no copy is made here.
     */
    public ArrayList<MediaServer> getMediaServers(boolean refresh){
        return dlnaManager.getMediaServers(refresh);
    }
    public MediaServer getSelectedServer(){
        return dlnaManager.getSelectedServer();
    }
    public void selectServer(MediaServer mediaServer){
        dlnaManager.selectServer(mediaServer);
    }
    public MediaServer getCurrentServer(){
        return dlnaManager.getCurrentServer();
    }
    public boolean isServerConnected(){
        return dlnaManager.isServerConnected();
    }
    public boolean isContentModified(){
        return dlnaManager.isContentModified();
    }
    public List<MediaSource> getSources(){
        return sources;
    }
    /**
     * Arrays.asList wraps the array without copying, so the list DlnaManager2 receives is
     * fixed-size and reflects later writes to items. A null items throws NullPointerException
     * here.
     */
    public PlayerTypes.PlayerResult playItems(ItemId[] items, int startIndex,
                                  ControllerEnums.ZoneType zoneType){
        return dlnaManager.playItems(Arrays.asList(items),startIndex,zoneType);
    }
    public ItemId[] getItemIds(){
        return dlnaManager.getItemIds();
    }
    /**
     * Uses the same wrapping as playItems, so the queued list is a fixed-size view backed by
     * items.
     */
    public void queueItems(ItemId[] items){
        dlnaManager.queueItems(Arrays.asList(items));
    }
    public PlayerTypes.PlayerResult startPlayback(ControllerEnums.ZoneType zoneType){
        return dlnaManager.startPlayback(zoneType);
    }
    public void addMediaEventListener(MediaEventListener mediaEventListener){
        dlnaManager.addMediaEventListener(mediaEventListener);
    }
    public void release(){
        dlnaManager.release();
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, which the JVM
     * does once, on the first getInstance call.
     */
    private static class InstanceHolder{
        private static final DlnaManager INSTANCE = new DlnaManager();
    }
}
