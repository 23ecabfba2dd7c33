package com.solrovia.playfi.sdk.controller;

/**
 * The repeat mode of a play queue.
 */
public enum PlayModeEnum {
    REPEAT_OFF, REPEAT_ONE, REPEAT_ALL
}
