/*
 * An artist page that takes its title from the inherited artistName, returns -1 for its menu
 * resource and hides the artist link.
 */
package com.solrovia.playfi.deezer.ui.screens;

import com.solrovia.playfi.deezer.ui.widgets.ArtistContentFragment;

/**
 * An artist's page: top tracks, discography and similar artists.
 */
public class DeezerArtistContentFragment extends ArtistContentFragment {

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }

    @Override
    protected boolean hidesArtistLink() {
        return true;
    }

    @Override
    public void clearPlayTask() {
        // Forgets the finished play task.
        playTracksTask = null;
    }
}
