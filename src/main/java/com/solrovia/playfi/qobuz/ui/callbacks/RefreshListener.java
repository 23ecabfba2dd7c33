package com.solrovia.playfi.qobuz.ui.callbacks;

/**
 * A listener to notify a consumer that a refresh has happened.
 */
public interface RefreshListener {
    /**
     * Called when a refresh has happened.
     */
    void onRefresh();
}
