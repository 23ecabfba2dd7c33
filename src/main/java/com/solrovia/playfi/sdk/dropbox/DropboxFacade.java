/*
 * Public entry point to the Dropbox feature; it forwards each call unchanged to the DropboxCore
 * singleton. It also owns the list of media sources, which holds the single DropboxPlayerSource.
 * getInstance returns one instance created lazily through a holder class. The constructor is
 * public, though, so callers can still build their own.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.player.MediaSource;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

import java.util.ArrayList;
import java.util.List;

public class DropboxFacade {
    /**
     * Filled once in the constructor. getSources returns this same mutable list, so one caller's
     * changes show up for every later caller of this instance.
     */
    private List<MediaSource> playerSources = new ArrayList<>();
    private DropboxCore core;

    public static DropboxFacade getInstance() {
        return DropboxFacade.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final DropboxFacade instance = new DropboxFacade();
    }

    public DropboxFacade() {
        core = DropboxCore.getInstance();
        playerSources.add(DropboxPlayerSource.getInstance());
    }

    public List<MediaSource> getSources() {
        return playerSources;
    }

    public void initialize(Context context) {
        core.initialize(context);
    }

    public String getAuthUrl(String appKey, String appSecret) {
        return core.getAuthUrl(appKey, appSecret);
    }

    public boolean isLoggedIn() {
        return core.isLoggedIn();
    }

    public boolean isConnected() {
        return core.isConnected();
    }

    public boolean hasAccessTo(String path) {
        return core.hasAccessTo(path);
    }

    public Metadata browse(String path) {
        return core.browse(path);
    }

    public void setRoot(String root) {
        core.setRoot(root);
    }

    /**
     * Unlike the other forwards, this one declares DropboxException, so callers must handle a
     * failure from the core.
     */
    public PlayerResult playContent(String currMusicPath, Content[] contentArray, int albumId, ZoneType zoneType) throws DropboxException {
        return core.playContent(currMusicPath, contentArray, albumId, zoneType);
    }

    public Content getCurrentContent() {
        return core.getCurrentContent();
    }

    public boolean isPlaying() {
        return core.isPlaying();
    }

    public void setPaused(boolean b) {
        core.setPaused(b);
    }

    public boolean isRepeatEnabled() {
        return core.isRepeatEnabled();
    }

    public void stop() {
        core.stop();
    }

    public PlaybackController getPlaybackState() {
        return core.getPlaybackState();
    }
}
