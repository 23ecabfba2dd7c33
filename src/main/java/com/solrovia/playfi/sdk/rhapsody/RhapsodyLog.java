package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * The Rhapsody SDK's logging helper. It logs through the PlayFi Controller.
 *
 */
class RhapsodyLog {

    /**
     * The PlayFiController reference.
     */
    private static final PlayFiController controller = PlayFiController.getInstance();

    /**
     * Logs the string message via the PlayFiController.
     *
     * @param tag The String used to format the message log.
     * @param log The String message to log.
     */
    static void log(String tag, String log) {
        // The controller reference is taken once when this class is initialized; every message
        // goes out with the same two fixed leading arguments.
        controller.log(0, 3917392, tag, log);
    }
}
