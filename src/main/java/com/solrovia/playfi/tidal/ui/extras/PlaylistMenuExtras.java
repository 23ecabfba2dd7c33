package com.solrovia.playfi.tidal.ui.extras;

/**
 * What a screen adds to its playlist popup menu: it hears when a playlist was added to or removed from the favourites, so it can show its list again.
 */
public interface PlaylistMenuExtras {
    void onPlaylistChanged();
}
