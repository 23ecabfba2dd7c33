package com.solrovia.playfi.sdk.amazon;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Internal class for writing Amazon SDK log messages through the shared logging controller.
 */
class AmazonLog {
    /**
     * Resolved once when the class loads; every log call goes through this shared controller.
     */
    private static final PlayFiController logger = PlayFiController.getInstance();

    /**
     * Logs the message at debug level.
     *
     * @param tag     String to be used as the tag of the log message
     * @param message String to be appended to the log message
     */
    static void logDebug(String tag, String message) {
        // Debug and error logging differ only in the second argument. Both error methods pass the
        // same value, with or without a throwable.
        logger.log(0, 3917392, tag, message);
    }

    /**
     * Logs the message at error level
     *
     * @param tag     String to be used as the tag of the log message
     * @param message String to be appended to the log message
     */
    static void logError(String tag, String message) {
        logger.log(0, 3917394, tag, message);
    }

    /**
     * Logs the message at error level together with a Throwable
     *
     * @param tag  String to be used as the tag of the log message
     * @param message String to be appended to the log message
     * @param throwable Throwable to be logged with the message
     */
    static void logError(String tag, String message, Throwable throwable) {
        logger.logException(0, 3917394, tag, message, throwable);
    }
}
