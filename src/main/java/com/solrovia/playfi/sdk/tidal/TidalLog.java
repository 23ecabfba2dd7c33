/*
 * Sends tagged log messages for Tidal operations to the shared PlayFiController. That instance is
 * fetched once, when the class loads.
 */
package com.solrovia.playfi.sdk.tidal;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Utility for logging information on Tidal operations.
 */
class TidalLog {

    private final static PlayFiController logger = PlayFiController.getInstance();

    static void log(String tag, String message) {
        logger.log(0, Integer.valueOf(3917392), tag, message);
    }

}
