package com.solrovia.playfi.sdk.vtuner;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Routes the vTuner SDK's log messages to the SDK logger.
 */
class SdkLogger {

    static void debug(String tag, String message) {
        PlayFiController.getInstance().log(0, 3917396, tag, message);
    }
}
