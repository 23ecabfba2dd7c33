package com.solrovia.playfi.sdk.deezer;

/**
 * Hears from the Deezer engine that a track of its queue has started.
 */
public interface DeezerCallback {
    void onComplete();
}
