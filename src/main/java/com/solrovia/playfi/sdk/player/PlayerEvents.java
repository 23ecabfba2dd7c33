package com.solrovia.playfi.sdk.player;

/**
 * Events and states the player reports.
 */
public class PlayerEvents {

    public enum PlaybackEvent {
        PLAY_STARTED, PAUSED, EXTERNAL_PAUSE, RESUMED, END_OF_TRACK, STOPPED
    }

    public enum StreamFormat {
        UNKNOWN, HLS
    }

    public enum TrackStatus {
        PLAYABLE, NOT_PLAYABLE
    }

    /**
     * Why playback of a track ended.
     */
    public enum PlaybackEndInfo {
        END_OF_TRACK, STOPPED, STREAM_ERROR
    }
}
