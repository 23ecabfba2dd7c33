package com.solrovia.playfi.deezer.ui;

/**
 * A screen whose content may change elsewhere (favourites, playlists) and loads it again when asked.
 */
public interface ContentReloader {
    void reloadContents();
}
