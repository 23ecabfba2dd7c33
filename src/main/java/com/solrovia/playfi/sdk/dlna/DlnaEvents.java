/*
 * Nests MediaEventType, the network and media-server state changes passed to
 * DlnaManager.notifyEvent.
 */
package com.solrovia.playfi.sdk.dlna;

public class DlnaEvents {
    public enum MediaEventType {
        WIFI_NETWORK_CHANGED,
        MEDIA_SERVER_IDLE,
        MEDIA_SERVER_CONNECTED,
        MEDIA_SERVER_LOST
    }
}
