package com.solrovia.playfi.juke.ui.listener;

/**
 * Told when the Juke UI lets go of what it holds (sign-out); screens take it as onMenuAction.
 */
public interface MenuListener {
    default void onReleaseAll() { onMenuAction(); }
    default void onMenuAction() { }
}
