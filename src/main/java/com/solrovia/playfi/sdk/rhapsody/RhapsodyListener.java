package com.solrovia.playfi.sdk.rhapsody;

/**
 * Listener for Rhapsody Events.
 */
public interface RhapsodyListener {
    /**
     * Called when a Rhapsody event occurs.
     */
    void onEvent();
}
