package com.solrovia.playfi.sdk.tidal;

/**
 * The sound quality asked of a stream. It crosses to the library as its ordinal.
 */
public enum PlaybackQuality {
    LOW, HIGH, LOSSLESS
}
