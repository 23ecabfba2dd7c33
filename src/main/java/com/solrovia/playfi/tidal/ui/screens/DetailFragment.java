package com.solrovia.playfi.tidal.ui.screens;

/**
 * A screen that shows one item's contents (an album's or a playlist's tracks).
 */
public interface DetailFragment {
}
