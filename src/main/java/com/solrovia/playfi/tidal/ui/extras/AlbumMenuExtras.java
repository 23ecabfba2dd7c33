package com.solrovia.playfi.tidal.ui.extras;

/**
 * What a screen adds to its album popup menu: it hears when an album was added to or removed from the favourites, so it can show its list again.
 */
public interface AlbumMenuExtras {
    void onAlbumChanged();
}
