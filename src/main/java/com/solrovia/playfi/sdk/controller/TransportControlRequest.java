package com.solrovia.playfi.sdk.controller;

/**
 * The transport commands a speaker sends (TRANSPORT_CONTROL_REQUEST_FROM_GATEWAY); on the wire they are the words
 * pause, play, next, previous, shuffle and repeat.
 */
enum TransportControlRequest {
    TRANSPORT_CONTROL_PAUSE_REQUEST("pause"), TRANSPORT_CONTROL_PLAY_REQUEST("play"),
    TRANSPORT_CONTROL_NEXT_REQUEST("next"), TRANSPORT_CONTROL_PREVIOUS_REQUEST("previous"),
    TRANSPORT_CONTROL_SHUFFLE_TOGGLE_REQUEST("shuffle"), TRANSPORT_CONTROL_REPEAT_TOGGLE_REQUEST("repeat");

    private final String command;

    TransportControlRequest(String command) {
        this.command = command;
    }

    /** The request for a command word (any case), or null for an unknown one. */
    static TransportControlRequest fromString(String command) {
        for (TransportControlRequest request : values()) {
            if (request.command.equalsIgnoreCase(command)) {
                return request;
            }
        }
        return null;
    }
}
