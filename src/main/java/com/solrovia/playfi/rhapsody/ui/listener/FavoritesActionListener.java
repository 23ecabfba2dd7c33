package com.solrovia.playfi.rhapsody.ui.listener;

/**
 * Told by the track actions when a track list's content changed: a favourite track was removed, a
 * track was removed from (notifyLibraryTrackRemoved) or added to (onLibraryChanged) the library. Each
 * list reloads on the changes it shows.
 */
public interface FavoritesActionListener {

    default void notifyFavoriteTrackRemoved() {
    }

    void notifyLibraryTrackRemoved();

    void getTrackItems();

    default void onLibraryChanged() {
    }
}
