package com.solrovia.playfi.sdk.googleplaymusic;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * The {@link SdkLog} class forwards the logging of this module to the
 * {@link PlayFiController}, so that logging is centralized in a single location.
 */
class SdkLog {

    /**
     * Resolved once when SdkLog is first used, so PlayFiController.getInstance() must be callable
     * by then. Every method here forwards to this single controller.
     */
    private static PlayFiController controller = PlayFiController.getInstance();

    /**
     * This method is used to log info.
     *
     * @param tag This is the TAG that is logged.
     * @param message This is the message that is logged.
     */
    static void logInfo(final String tag, final String message){
        // The first argument is the same for every level. Only the numeric code differs between
        // logInfo and logDebug, and logError also forwards the Throwable.
        controller.log(0, 3917392, tag, message);
    }

    /**
     * This method is used to log errors.
     *
     * @param tag This is the TAG that is logged.
     * @param message This is the message that is logged.
     * @param e This is the {@link Throwable} that is logged.
     */
    static void logError(final String tag, final String message, final Throwable e) {
        controller.log(0, 3917394, tag, message, e);
    }

    /**
     * This method is used to log debug info.
     *
     * @param tag This is the TAG that is logged.
     * @param message This is the message that is logged.
     */
    static void logDebug(final String tag, final String message) {
        controller.log(0, 3917396, tag, message);
    }
}
