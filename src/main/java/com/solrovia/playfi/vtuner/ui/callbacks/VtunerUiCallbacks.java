package com.solrovia.playfi.vtuner.ui.callbacks;

/**
 * Told by a VtunerDetailLoadTask that the item it loaded and played is done with.
 */
public interface VtunerUiCallbacks {
    void onDetailLoadComplete();
}
