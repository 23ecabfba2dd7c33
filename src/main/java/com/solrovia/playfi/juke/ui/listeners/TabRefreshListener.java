package com.solrovia.playfi.juke.ui.listeners;

/**
 * A tab whose content can be loaded again.
 */
public interface TabRefreshListener {
    void refreshTabs();
}
