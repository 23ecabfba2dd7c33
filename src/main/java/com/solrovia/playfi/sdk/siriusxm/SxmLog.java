/*
 * Sends info, warning and error messages with a tag to the shared PlayFiController log, each level
 * passing its own fixed numeric code as the second argument.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Wrapper class for logging info.
 *
 */
class SxmLog {

    /**
     * Fetched once when the class loads, so every call uses that same controller instance.
     */
    private static PlayFiController logger = PlayFiController.getInstance();

    static void logInfo(String tag, String display) {
        logger.log(0, 3917392, tag,  display);
    }

    static void logWarning(String tag, String display) {
        logger.log(0, 3917394, tag, display);
    }

    static void logError(String tag, String display) {
        logger.log(0, 3917396, tag, display);
    }
}
