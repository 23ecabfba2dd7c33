/*
 * Forwards each web-server log tag and message to the shared PlayFiController, passing 0 and a
 * fixed code chosen by the calling method; the error variant uses logThrowable so the throwable
 * travels with the message.
 */
package com.solrovia.playfi.sdk.webserver;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class WebServerLogger {
    private static PlayFiController controller;
    static {
        // Fetched once when the class loads; every later call reuses this reference.
        controller = PlayFiController.getInstance();
    }

    static void logVerbose(String pLogTag, String pLogMessage) {
        controller.log(0, 3917392, pLogTag, pLogMessage);
    }

    static void logDebug(String pLogTag, String pLogMessage) {
        controller.log(0, 3917393, pLogTag, pLogMessage);
    }

    static void logInfo (String pLogTag, String pLogMessage) {
        controller.log(0, 3917395, pLogTag, pLogMessage);
    }

    static void logWarning(String pLogTag, String pLogMessage) {
        controller.log(0, 3917396, pLogTag, pLogMessage);
    }

    static void logError(String pLogTag, String pLogMessage, Throwable pThrowable) {
        controller.logThrowable(0, 3917394, pLogTag, pLogMessage, pThrowable);
    }
}
