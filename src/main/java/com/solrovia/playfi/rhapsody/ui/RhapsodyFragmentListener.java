package com.solrovia.playfi.rhapsody.ui;

/**
 * A Rhapsody screen that the host asks, when it shows the screen again, to reload what went stale:
 * onRefreshRequested reloads when a refresh of the screen was asked for, reloadIfVisible whenever
 * the screen shows.
 */
public interface RhapsodyFragmentListener {

    default void onRefreshRequested() {
    }

    default void reloadIfVisible() {
    }
}
