package com.solrovia.playfi.tidal.ui;

/**
 * Where tracks join the play queue: right after the current track, or at its end.
 */
public enum QueuePosition {
    NEXT,
    LAST
}
