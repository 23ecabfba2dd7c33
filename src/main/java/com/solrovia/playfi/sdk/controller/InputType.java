package com.solrovia.playfi.sdk.controller;

public enum InputType {
    PLAY_FI, LINE_IN, CRITICAL_LISTENING, REAR_CHANNEL, UPDATE, TV_MULTIROOM
}
