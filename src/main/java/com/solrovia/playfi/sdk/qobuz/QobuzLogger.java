package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Logging helper for the Qobuz package
 */
class QobuzLogger {
    //The logger object
    private static PlayFiController logger = PlayFiController.getInstance();

    /**
     * Both log levels share the controller that is fetched once when this class initializes.
     */
    static void logInfo(String object, String message) {
        logger.log(0, 3917392, object, message);
    }

    static void logDebug(String object, String message) {
        logger.log(0, 3917394, object, message);
    }
}
