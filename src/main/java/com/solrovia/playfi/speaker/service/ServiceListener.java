/*
 * Callbacks for when a connection starts and when it completes.
 */
package com.solrovia.playfi.speaker.service;

public interface ServiceListener {
    void onConnecting();

    void onConnected();
}
