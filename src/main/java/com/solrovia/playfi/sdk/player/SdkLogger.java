package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Routes the player's log messages to the SDK logger.
 */
class SdkLogger {

    static void d(String tag, String message) {
        PlayFiController.getInstance().log(0, 3917396, tag, message);
    }
}
