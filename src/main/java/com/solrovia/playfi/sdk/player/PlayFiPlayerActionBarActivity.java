/*
 * Deprecated base activity that ties the shared PlayerManager to the activity lifecycle and reacts
 * to the notification's close button. onResume registers a receiver for a package-prefixed close
 * action and resumes the player manager. If a close request is pending, it returns to device
 * search and restarts the search; onPause unregisters the receiver. When the broadcast arrives,
 * the receiver consumes the request. It then either closes the application, stopping the players
 * and calling the hook first, or leaves it, depending on shouldCloseApplication.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.DeviceSearch;
import com.solrovia.playfi.sdk.controller.PlayFiActionBarActivity;

/**
 * Base activity that handles actionBar and player events.
 **/
@Deprecated
public class PlayFiPlayerActionBarActivity extends PlayFiActionBarActivity {

    /** Player manager that is resumed and stopped along with this activity */
    protected PlayerManager playerController;

    /** Handles PLAYFI_NOTIFICATION_CLOSE_BUTTON intent */
    private BroadcastReceiver notificationReceiver;
    /**
     * The filter and the receiver are created on the first onResume and reused on later ones.
     */
    private IntentFilter notificationFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize PlayerManager instance
        playerController = PlayerManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register receiver
        registerNotificationReceiver();

        playerController.onResume();

        // Runs after the receiver is registered and the manager resumed. A true result sends the
        // user back to device search instead of closing the application.
        if (PlayerNotificationHelper.getInstance().consumeCloseRequest()) {
            resetToDeviceSearch();
            DeviceSearch.startSearch();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterNotificationReceiver();
    }

    /**
     * Register instance of needed notification receiver.
     */
    private void registerNotificationReceiver() {
        if (notificationFilter == null) {
            notificationFilter = new IntentFilter();
            // The package name is joined to the suffix with no separator. For package "a.b" the
            // action becomes "a.bsolrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON", and the
            // sender must build exactly that string.
            notificationFilter.addAction(this.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");
        }
        if (notificationReceiver == null) {
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // The action is checked again because onReceive is given whatever intent the
                    // system delivers.
                    if ((PlayFiPlayerActionBarActivity.this.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON").equals(action)) {
                        SdkLogger.d("com.solrovia.playfi.sdk.player", "[" + this + "] received solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");
                        // Consume the close request
                        PlayerNotificationHelper.getInstance().consumeCloseRequest();
                        // Unlike the other base activities, this choice is made inline and is not
                        // an overridable method.
                        if (shouldCloseApplication()) {
                            closeApplication();
                        } else {
                            leaveApplication();
                        }
                    }
                }
            };
        }
        // Registration goes through the application context. The same receiver object is
        // registered on each resume and unregistered on each pause, so the registrations stay
        // paired.
        getApplicationContext().registerReceiver(notificationReceiver, notificationFilter);
    }

    /**
     * Unregister instance of needed notification receiver.
     */
    private void unregisterNotificationReceiver() {
        if (notificationReceiver != null) {
            getApplicationContext().unregisterReceiver(notificationReceiver);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every user interaction is forwarded to the player manager.
        playerController.onUserInteraction();
    }

    /**
     * Hook called while the application is closed; does nothing by default.
     */
    @Override
    public void onApplicationClosing() {
    }

    /**
     * Does nothing by default.
     */
    @Override
    public void onUserInactive() {
    }

    /**
     * Stops the players, calls {@link #onApplicationClosing()} and then closes the application.
     */
    @Override
    public void closeApplication() {
        // The players are stopped before the hook and the superclass close run.
        playerController.onStop();
        onApplicationClosing();
        super.closeApplication();
    }
}
