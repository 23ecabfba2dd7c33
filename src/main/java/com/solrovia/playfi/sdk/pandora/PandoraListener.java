package com.solrovia.playfi.sdk.pandora;

/**
 * Hears the Pandora session: a new track of the station started.
 */
public interface PandoraListener {
    void onTrackChanged(PandoraTrack track);
}
