package com.solrovia.playfi.deezer.ui.listeners;

/**
 * Hears that a play task (PlayTrackTask, PlayRadioTask) has finished, so that a screen may start another.
 */
public interface TrackListener {
    void onPlayTaskFinished();
}
