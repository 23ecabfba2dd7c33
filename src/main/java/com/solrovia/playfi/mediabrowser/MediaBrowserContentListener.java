package com.solrovia.playfi.mediabrowser;

/**
 * Told when the phone's music library changed.
 */
public interface MediaBrowserContentListener {

    void onMediaContentChanged(boolean selfChange);
}
