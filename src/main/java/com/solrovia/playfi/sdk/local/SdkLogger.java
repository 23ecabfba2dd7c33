package com.solrovia.playfi.sdk.local;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * This class is used to log SDK messages to the underlying SDK logger.
 */
class SdkLogger {

    /**
     * Resolved once, when this class is first used. Every level method below sends its message
     * through this same controller.
     */
    private static PlayFiController logger = PlayFiController.getInstance();

    /**
     * Log warning message
     *
     * @param tag     the tag to be used for the message
     * @param message the message to be logged
     */
    static void logWarning(String tag, String message) {
        // Each level passes its own fixed code, with 0 as the first argument. The codes do not
        // follow the method order, so copy each pairing exactly.
        logger.log(0, 3917392, tag, message);
    }

    /**
     * Log error message
     *
     * @param tag     the tag to be used for the message
     * @param message the message to be logged
     */
    static void logError(String tag, String message) {
        logger.log(0, 3917394, tag, message);
    }

    /**
     * Log info message
     *
     * @param tag     the tag to be used for the message
     * @param message the message to be logged
     */
    static void logInfo(String tag, String message) {
        logger.log(0, 3917393, tag, message);
    }

    /**
     * Log debug message
     *
     * @param tag     the tag to be used for the message
     * @param message the message to be logged
     */
    static void logDebug(String tag, String message) {
        logger.log(0, 3917396, tag, message);
    }

    /**
     * Log verbose message
     *
     * @param tag     the tag to be used for the message
     * @param message the message to be logged
     */
    static void logVerbose(String tag, String message) {
        logger.log(0, 3917395, tag, message);
    }
}
