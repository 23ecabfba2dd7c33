package com.solrovia.playfi.sdk.controller;

/**
 * How a speaker shows in the lists. The constants are shared, so the source name and the auxiliary flag are those
 * of the device last asked for its state (DeviceInfo.getDisplayState sets them each time).
 */
public enum SpeakerState {
    IDLE, PAIRED, LINKED, IN_UPDATE, LINE_IN_ACTIVE, BLUETOOTH, REAR_CHANNEL_PAIRED, REAR_CHANNEL_ACTIVE,
    TV_MULTIROOM_ACTIVE, SPOTIFY, EXTERNAL_SOURCE;

    private String sourceName = "";
    private boolean auxiliaryToSpeaker;

    void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    void setAuxiliaryToSpeaker(boolean auxiliaryToSpeaker) {
        this.auxiliaryToSpeaker = auxiliaryToSpeaker;
    }

    /** The name of the source playing on the speaker. */
    public String getDescription() {
        return sourceName;
    }

    /** Whether the speaker's auxiliary input plays to it. */
    public boolean isActive() {
        return auxiliaryToSpeaker;
    }
}
