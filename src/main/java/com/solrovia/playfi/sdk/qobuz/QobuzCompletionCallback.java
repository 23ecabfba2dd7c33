package com.solrovia.playfi.sdk.qobuz;

/**
 * Callback that signals completion.
 */
public interface QobuzCompletionCallback {

    /**
     * Called when the work is completed.
     */
    void onComplete();
}
