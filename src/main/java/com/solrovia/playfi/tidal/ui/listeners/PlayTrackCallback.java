package com.solrovia.playfi.tidal.ui.listeners;

/**
 * Told by PlayTrackTask once the tapped track plays: the screen drops its finished play task and
 * loads the rest of its tracks into the queue.
 */
public interface PlayTrackCallback {
    void onReloadRequested();
}
