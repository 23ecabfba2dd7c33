package com.solrovia.playfi.rhapsody.ui.listener;

/**
 * Told when an album was added to the library from a list's menu.
 */
public interface LibraryMenuListener {

    void onLibraryChanged();
}
