package com.solrovia.playfi.pandora.ui.listeners;

/**
 * Told that the user's list of stations may have changed (a station was created, played, deleted or renamed).
 */
public interface StationsChangeListener {
    void onPlaybackListChanged();
}
