/*
 * Maps each played-from source to a fixed integer code read through getValue; these codes are
 * separate from the ordinals.
 */
package com.solrovia.playfi.sdk.iheartradio;

public enum PlayedFromType {
    PLAYED_FROM_TYPE_TRACK(101),
    PLAYED_FROM_TYPE_PREMIUM(201),
    PLAYED_FROM_TYPE_LIVE_RADIO(301),
    PLAYED_FROM_TYPE_CUSTOM_RADIO_ANON(401),
    PLAYED_FROM_TYPE_CUSTOM_TALK(501);

    private int value;

    PlayedFromType(int value)
    {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
