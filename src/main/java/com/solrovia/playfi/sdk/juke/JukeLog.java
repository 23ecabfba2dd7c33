/*
 * Passes the tag and message to the PlayFiController singleton's log method, with fixed leading
 * arguments.
 */
package com.solrovia.playfi.sdk.juke;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class JukeLog {

    private static final PlayFiController logger = PlayFiController.getInstance();

    static void log(String tag, String message) {
        logger.log(0, Integer.valueOf(3917392), tag, message);
    }
}
