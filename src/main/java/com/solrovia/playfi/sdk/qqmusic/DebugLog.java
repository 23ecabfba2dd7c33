/*
 * Forwards tagged messages to the shared PlayFiController log method, with each of the three
 * methods passing its own fixed integer code.
 */
package com.solrovia.playfi.sdk.qqmusic;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class DebugLog {

    /**
     * Fetched once, when DebugLog is first used, and shared by every call.
     */
    private static PlayFiController logManager = PlayFiController.getInstance();

    //Info logs
    static void info(String tag, String message) {
        logManager.log(0, Integer.valueOf(3917392), tag, message);
    }

    //Debug logs
    static void debug(String tag, String message) {
        logManager.log(0, Integer.valueOf(3917394), tag, message);
    }

    //Warn logs
    static void warn(String tag, String message) {
        logManager.log(0, Integer.valueOf(3917395), tag, message);
    }
}
