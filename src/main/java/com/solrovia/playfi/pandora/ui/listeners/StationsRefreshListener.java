package com.solrovia.playfi.pandora.ui.listeners;

/**
 * Told that a station play task has finished, so the stations may be listed anew.
 */
public interface StationsRefreshListener {
    void onStationsRefresh();
}
