package com.solrovia.playfi.pandora.ui;

/**
 * Whether the stations shown may be stale (a station was created, played, deleted or renamed) and must be fetched
 * again.
 */
public class StationCacheManager {

    private static final StationCacheManager instance = new StationCacheManager();

    private boolean dirty;

    public static StationCacheManager getInstance() {
        return instance;
    }

    public synchronized boolean isDirty() {
        return dirty;
    }

    public synchronized void invalidate() {
        dirty = true;
    }

    /** The stations were fetched anew. */
    public synchronized void clean() {
        dirty = false;
    }
}
