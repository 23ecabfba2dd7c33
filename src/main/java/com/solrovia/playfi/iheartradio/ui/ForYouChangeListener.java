package com.solrovia.playfi.iheartradio.ui;

/**
 * A screen whose recommendations may have changed while it was not shown.
 */
public interface ForYouChangeListener {
    void onForYouChanged();
}
