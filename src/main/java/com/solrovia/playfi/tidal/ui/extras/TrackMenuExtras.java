package com.solrovia.playfi.tidal.ui.extras;

/**
 * What a screen adds to its track popup menu: it hears when a track menu's action changed the track's place (removed from the queue or from the favourites), so it can show its list again.
 */
public interface TrackMenuExtras {
    void onTrackChanged();
}
