/*
 * Routes DLNA log lines to the shared PlayFiController's log method. Every call passes 0 first;
 * info and error pass one numeric argument and debug passes another. The controller is fetched
 * once, when this class is first used.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class DlnaLogger {
    private static PlayFiController controller = PlayFiController.getInstance();

    static void logInfo(String tag, String msg) {
        controller.log(0,Integer.valueOf(3917392), tag, msg);
    }

    static void logError(String tag, String msg, Throwable tr) {
        controller.log(0,Integer.valueOf(3917392), tag, msg, tr);
    }

    static void logDebug(String tag, String msg) {
        controller.log(0,Integer.valueOf(3917396), tag, msg);
    }
}
