package com.solrovia.playfi.deezer.ui.listeners;

/**
 * {@link TrackListener} under the names the artist and radio screens give it; each name hands on to the next, so the
 * one a screen overrides is the one that runs.
 */
public interface ArtistListener extends TrackListener {

    @Override
    default void onPlayTaskFinished() {
        onRadioTaskFinished();
    }

    default void onRadioTaskFinished() {
        clearPlayTask();
    }

    default void clearPlayTask() {
    }
}
