/*
 * Connection phases, with the connected phase split by footer visibility.
 */
package com.solrovia.playfi.speaker.service;

public enum ServiceConnectionState {
    NONE, CONNECTING, CONNECTED_NO_FOOTER, CONNECTED_FOOTER
}
