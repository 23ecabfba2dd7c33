package com.solrovia.playfi.qobuz.ui;

/**
 * Where tracks go in the play queue: right after the current track, or after the last one.
 */
public enum PlaylistInsertPosition {
    NEXT, LAST
}
