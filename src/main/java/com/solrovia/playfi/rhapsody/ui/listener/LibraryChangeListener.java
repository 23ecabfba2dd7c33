package com.solrovia.playfi.rhapsody.ui.listener;

/**
 * Told when a station was removed from the library.
 */
public interface LibraryChangeListener {

    void notifyStationRemoved();
}
