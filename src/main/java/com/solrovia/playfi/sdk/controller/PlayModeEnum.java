package com.solrovia.playfi.sdk.controller;

public enum PlayModeEnum {
    REPEAT_OFF, REPEAT_ONE, REPEAT_ALL
}
