package com.solrovia.playfi.sdk.tidal;

/**
 * defaultLimit is public, static and not final, so any code can change it for every later reader.
 */
public class Defaults {

    /** Default number of items requested per page. */
    public static int defaultLimit = 20;
}
