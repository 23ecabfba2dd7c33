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
    /** What the leader plays, as it answered: the fields of its METADATA_UPDATE_REQUEST (title, artist, album, genre, art URL ...). */
    private final String[] nowPlaying;

    PlayFiSession(SessionType type, PlayFiDevice primaryDevice, List<PlayFiDevice> devices, String[] nowPlaying) {
        this.type = type;
        this.primaryDevice = primaryDevice;
        this.devices = devices;
        this.nowPlaying = nowPlaying;
    }

    private String nowPlaying(int field) {
        return nowPlaying != null && field < nowPlaying.length ? nowPlaying[field] : "";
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
        return nowPlaying(1);
    }

    public String getAlbum() {
        return nowPlaying(3);
    }

    public String getArtist() {
        return nowPlaying(2);
    }

    public String getArtUrl() {
        return nowPlaying(5);
    }

    public boolean hasMetadata() {
        return !getTrack().isEmpty();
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
