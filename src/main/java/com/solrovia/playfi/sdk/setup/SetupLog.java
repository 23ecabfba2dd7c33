package com.solrovia.playfi.sdk.setup;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * This class is intended only for use by the Setup Engine logic. All logging done by the setup engine is routed through
 * here to the PlayFiController.
 */

class SetupLog {

    /**
     * Resolved once, when the class is first used, so every log call goes through the same
     * controller instance.
     */
    private static PlayFiController logger = PlayFiController.getInstance();

    /**
     * Each level passes its own code. Both logError overloads share one code.
     */
    static void logInfo(String tag, String message) {
        logger.log(0, 3917392, tag, message);
    }

    static void logError(String tag, String message) {
        logger.log(0, 3917394, tag, message);
    }

    static void logError(String tag, String message, Throwable throwable) {
        logger.log(0, 3917394, tag, message, throwable);
    }

    static void logWarning(String tag, String message) {
        logger.log(0, 3917393, tag, message);
    }

    static void logDebug(String tag, String message) {
        logger.log(0, 3917396, tag, message);
    }

    static void logVerbose(String tag, String message) {
        logger.log(0, 3917395, tag, message);
    }

}
