/*
 * Bands a scanned router can fall in; UNKNOWN covers frequencies outside both ranges.
 */
package com.solrovia.playfi.sdk.setup;

public enum WifiBand {
    UNKNOWN,
    GHZ_2_4,
    GHZ_5
}
