/*
 * Routes debug and error messages to the PlayFiController singleton's log, each with a 0, its own
 * fixed integer, category and message; error also passes the throwable.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class SdkLog {
    private static final PlayFiController logger = PlayFiController.getInstance();

    static void debug(String category, String message) {
        logger.log(0, Integer.valueOf(3917392), category, message);
    }

    static void error(String category, String message, Throwable throwable) {
        logger.log(0, Integer.valueOf(3917394), category, message, throwable);
    }
}
