/*
 * Immutable value holding one source's media type, its playback flags, whether it supports
 * seeking, repeat and shuffle, and the drawable ids of its five control icons. The constructor
 * sets every field once.
 */
package com.solrovia.playfi.speaker.service;

import com.solrovia.playfi.sdk.player.PlayerTypes;

/**
 * Playback state and control icons of one music source, as built by
 * ApplicationSingleton.getNowPlayingInfo.
 */
public class NowPlayingInfo {
    private final PlayerTypes.MediaType mediaType;
    /**
     * Playing and paused are separate flags, and nothing here ties one to the other.
     */
    private final boolean playing;
    private final boolean paused;
    private final boolean seekable;
    private final boolean repeatSupported;
    private final boolean shuffleSupported;
    /**
     * Drawable resource ids that the caller picks for the source's current state.
     */
    private final int previousResId;
    private final int playPauseResId;
    private final int forwardResId;
    private final int shuffleResId;
    private final int repeatResId;

    /**
     * Many arguments share a type, so swapping two booleans or two ids still compiles; the order
     * must match the parameter list.
     */
    public NowPlayingInfo(PlayerTypes.MediaType mediaType, boolean playing, boolean paused, boolean seekable,
                          boolean repeatSupported, boolean shuffleSupported, int previousResId, int playPauseResId,
                          int forwardResId, int shuffleResId, int repeatResId) {
        this.mediaType = mediaType;
        this.playing = playing;
        this.paused = paused;
        this.seekable = seekable;
        this.repeatSupported = repeatSupported;
        this.shuffleSupported = shuffleSupported;
        this.previousResId = previousResId;
        this.playPauseResId = playPauseResId;
        this.forwardResId = forwardResId;
        this.shuffleResId = shuffleResId;
        this.repeatResId = repeatResId;
    }
}
