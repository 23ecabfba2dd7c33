package com.solrovia.playfi.sdk.controller;

/**
 * Told of the status of a running session (redistribution, TV multiroom...).
 */
public interface SessionStatusListener {
    void onSessionIdle();

    void onSessionStatusChanged(String newStatus);
}
