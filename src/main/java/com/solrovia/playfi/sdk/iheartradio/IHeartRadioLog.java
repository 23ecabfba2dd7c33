/*
 * Routes this package's info and debug messages through the shared PlayFiController logger, each
 * level passing its own fixed code.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class IHeartRadioLog {

    static private PlayFiController logger = PlayFiController.getInstance();

    static void logInfo(String tag, String message) {
        logger.log(0, Integer.valueOf(3917392), tag, message);
    }

    static void logDebug(String tag, String message) {
        logger.log(0, Integer.valueOf(3917396), tag, message);
    }
}
