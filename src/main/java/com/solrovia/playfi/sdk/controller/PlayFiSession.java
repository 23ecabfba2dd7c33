package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A session a speaker leads for other speakers (line-in redistribution, TV multiroom, a remote or Spotify stream):
 * its leader and the devices linked to it, as they announce themselves.
 */
public class PlayFiSession implements Serializable {

    private final SessionType type;
    private final PlayFiDevice primaryDevice;
    private final List<PlayFiDevice> devices;

    PlayFiSession(SessionType type, PlayFiDevice primaryDevice, List<PlayFiDevice> devices) {
        this.type = type;
        this.primaryDevice = primaryDevice;
        this.devices = devices;
    }

    public String getId() {
        return primaryDevice.getId();
    }

    public String getName() {
        return primaryDevice.getName();
    }

    public SessionType getType() {
        return type;
    }

    public PlayFiDevice getPrimaryDevice() {
        return primaryDevice;
    }

    /** The leader and the devices that play with it. */
    public List<PlayFiDevice> getDevices() {
        return new ArrayList<>(devices);
    }

    /** The input the leader plays (its source; the source label lists the inputs it has). */
    public String getInputChannel() {
        return primaryDevice.getPrimary().getSourceName();
    }

    public String getTrack() {
        return primaryDevice.getPrimary().getSourceName();
    }

    public String getAlbum() {
        return "";
    }

    public String getArtist() {
        return "";
    }

    public String getArtUrl() {
        return "";
    }

    public boolean hasMetadata() {
        return false;
    }

    /** The media type value of the stream (PlayerTypes.MediaType), from the leader's audio format. */
    public int getMediaType() {
        try {
            return Integer.parseInt(primaryDevice.getPrimary().getAudioFormat());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getPlaybackState() {
        return primaryDevice.getPrimary().getSourceName();
    }

    /** Whether this phone streams the session (the leader is paired to it). */
    public boolean isLocalStream() {
        String host = primaryDevice.getPrimary().getPairedHostAddress();
        return host != null && host.equalsIgnoreCase(PlayerSingleton.getInstance().getLocalAddress().getHostAddress());
    }
}
