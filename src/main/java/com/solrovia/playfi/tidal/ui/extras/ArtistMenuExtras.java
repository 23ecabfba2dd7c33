package com.solrovia.playfi.tidal.ui.extras;

/**
 * What a screen adds to its artist popup menu: it hears when an artist was added to or removed from the favourites, so it can show its list again.
 */
public interface ArtistMenuExtras {
    void onArtistChanged();
}
