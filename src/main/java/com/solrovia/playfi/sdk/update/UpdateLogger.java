/*
 * Forwards each update-engine message to PlayFiController's logger through one static method per
 * level, each passing 0, a fixed code, the tag and the message unchanged.
 */
package com.solrovia.playfi.sdk.update;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Routes the update engine's log messages to the SDK logger (same codes as the setup engine's).
 */
class UpdateLogger {

    static void info(String tag, String message) {
        PlayFiController.getInstance().log(0, 3917392, tag, message);
    }

    static void warn(String tag, String message) {
        PlayFiController.getInstance().log(0, 3917393, tag, message);
    }

    static void error(String tag, String message) {
        PlayFiController.getInstance().log(0, 3917394, tag, message);
    }

    static void exception(String tag, String message, Throwable throwable) {
        // Logs under the same code as error and passes the throwable along as an extra argument.
        PlayFiController.getInstance().log(0, 3917394, tag, message, throwable);
    }

    static void debug(String tag, String message) {
        PlayFiController.getInstance().log(0, 3917396, tag, message);
    }

    static void verbose(String tag, String message) {
        PlayFiController.getInstance().log(0, 3917395, tag, message);
    }
}
