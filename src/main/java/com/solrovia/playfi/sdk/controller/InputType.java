package com.solrovia.playfi.sdk.controller;

/**
 * What a zone is paired for: playing from the app, a speaker's line-in, critical listening, rear channels, an update,
 * TV multiroom.
 */
public enum InputType {
    PLAY_FI, LINE_IN, CRITICAL_LISTENING, REAR_CHANNEL, UPDATE, TV_MULTIROOM
}
