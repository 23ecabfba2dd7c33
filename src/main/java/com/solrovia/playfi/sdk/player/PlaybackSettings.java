package com.solrovia.playfi.sdk.player;

public class PlaybackSettings {
    public enum PlaybackMode {
        STANDARD
    }
}
