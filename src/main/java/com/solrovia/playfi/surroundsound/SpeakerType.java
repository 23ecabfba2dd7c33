package com.solrovia.playfi.surroundsound;

/**
 * The place of a speaker in a surround setup: the front (master) speaker, the left and right surrounds, or one rear
 * speaker (or receiver) playing both surround channels.
 */
public enum SpeakerType {
    SPEAKER_TYPE_FRONT_DEVICE,
    SPEAKER_TYPE_SURROUND_LEFT_DEVICE,
    SPEAKER_TYPE_SURROUND_RIGHT_DEVICE,
    SPEAKER_TYPE_SURROUND_STEREO_DEVICE
}
