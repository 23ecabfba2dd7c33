package com.solrovia.playfi.sdk.controller;

enum TransportControlRequest {
    TRANSPORT_CONTROL_PAUSE_REQUEST, TRANSPORT_CONTROL_PLAY_REQUEST, TRANSPORT_CONTROL_NEXT_REQUEST,
    TRANSPORT_CONTROL_PREVIOUS_REQUEST, TRANSPORT_CONTROL_SHUFFLE_TOGGLE_REQUEST, TRANSPORT_CONTROL_REPEAT_TOGGLE_REQUEST;

    static TransportControlRequest fromString(String command) {
        return null;
    }
}
