package com.solrovia.playfi.pandora.ui.tasks;

import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;

/**
 * The screen a station task works for: it hears the task's result (null when there is nothing to show) and names
 * the station that variety is added to.
 */
public interface StationActionListener {

    void hasChangedVisibleItems(PlayerResult result);

    /** The token of the station that the screen adds variety to, or null. */
    String getVarietyStationToken();
}
