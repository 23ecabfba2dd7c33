package com.solrovia.playfi.sdk.rhapsody;

/**
 * Implemented by objects whose data can be refreshed.
 */
public interface RhapsodyRefreshable {
    /**
     * Refreshes the data in the object.
     */
    void refresh();
}
