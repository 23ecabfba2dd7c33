package com.solrovia.playfi.iheartradio.ui;

/**
 * A screen that IHeartRadioActivity tells each time it is shown again on top, so it can drop a
 * list that became stale meanwhile.
 */
public interface CacheClearListener {
    void onCacheCleared();
}
