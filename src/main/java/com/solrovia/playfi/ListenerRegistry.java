package com.solrovia.playfi;

import com.solrovia.playfi.sdk.controller.ControllerEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;

/**
 * Removes a screen from every speaker and player listener list it is on.
 */
public final class ListenerRegistry {

    private ListenerRegistry() {
    }

    public static void unregister(Object listener) {
        if (listener instanceof PlayerStateListener) {
            PlayerManager.getInstance().removeListener((PlayerStateListener) listener);
        }
        if (listener instanceof ControllerEventListener) {
            PlayFiController.getInstance().removeControllerEventListener((ControllerEventListener) listener);
        }
    }
}
