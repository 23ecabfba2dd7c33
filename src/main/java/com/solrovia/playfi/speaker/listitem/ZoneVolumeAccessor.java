package com.solrovia.playfi.speaker.listitem;

import com.solrovia.playfi.sdk.controller.PlayFiDevice;

/**
 * Reads and writes the volume of a zone.
 */
public interface ZoneVolumeAccessor {
    /**
     * @param zone to ask for the volume for
     * @return current zone volume
     */
    int getVolume(PlayFiDevice zone);

    /**
     * Writes the volume for the given zone. It is the counterpart of getVolume.
     */
    void setVolume(PlayFiDevice zone, int volume);

    /**
     * @param zone to ask for the max
     * @return max volume supported
     */
    int getMaxVolume(PlayFiDevice zone);
}
