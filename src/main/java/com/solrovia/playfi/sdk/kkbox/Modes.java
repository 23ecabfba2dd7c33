/*
 * Two playback modes, channel or song, taken by PlayFiSdk.play and returned by getMode.
 */
package com.solrovia.playfi.sdk.kkbox;

public class Modes {

    @SuppressWarnings("WeakerAccess")
    public enum Mode {
        CHANNEL_MODE,
        SONG_MODE
    }
}
