package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.DeviceSearch;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;

/**
 * Base activity that handles actionBar and player events.
 */
public class PlayFiPlayerAppCompatActivity extends PlayFiAppCompatActivity {

    /** Player manager that is resumed and stopped along with this activity */
    protected PlayerManager playerController;

    /** Handles PLAYFI_NOTIFICATION_CLOSE_BUTTON intent */
    private BroadcastReceiver notificationReceiver;
    private IntentFilter notificationFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize PlayerManager instance
        playerController = PlayerManager.getInstance();
    }

    /**
     * The receiver is registered before the player resumes. Any close request still pending
     * afterwards is handled as a close from the background.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Register receiver
        registerNotificationReceiver();

        playerController.onResume();

        if (PlayerNotificationHelper.getInstance().consumeCloseRequest()) {
            // consumeCloseRequest clears the request, so this runs once per request.
            closeApplicationFromBackground();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Balances the registration in onResume. Unregistering twice is not possible because each
        // pause follows exactly one resume.
        unregisterNotificationReceiver();
    }

    /**
     * Register instance of needed notification receiver.
     */
    private void registerNotificationReceiver() {
        if (notificationFilter == null) {
            notificationFilter = new IntentFilter();
            // No separator is added between the package name and the action. For example, package
            // "com.example.app" gives
            // "com.example.appphorus.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON".
            notificationFilter.addAction(this.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");
        }
        if (notificationReceiver == null) {
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Must equal the action added to the filter, rebuilt here from the outer
                    // activity's package name.
                    if ((PlayFiPlayerAppCompatActivity.this.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON").equals(action)) {
                        SdkLogger.d("com.solrovia.playfi.sdk.player", "[" + this + "] received solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");
                        // Consume the close request
                        PlayerNotificationHelper.getInstance().consumeCloseRequest();
                        // Called after consuming the request, so a later onResume does not handle
                        // the same close again.
                        handleCloseNotification();
                    }
                }
            };
        }
        // Registered on the application context and later unregistered through that same context.
        // The filter and receiver are created once and reused.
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
        playerController.onStop();
        onApplicationClosing();
        super.closeApplication();
    }

    /**
     * Called when the close button of the notification was pressed.
     *
     * <p>
     * Calls {@link #closeApplication()} if {@link #shouldCloseApplication()} is true, else {@link #leaveApplication()}.
     */
    protected void handleCloseNotification() {
        if (shouldCloseApplication()) {
            closeApplication();
        } else {
            leaveApplication();
        }
    }

    /**
     * Called on resume if the application was closed from the notification while in the background.
     */
    protected void closeApplicationFromBackground() {
        resetToDeviceSearch();
        com.solrovia.playfi.sdk.player.SdkLogger.d("PlayFiPlayerAppCompatActivity", "onCloseApplicationFromBackground() - startSearchingForPlayFiDevices()");
        DeviceSearch.startSearch();
    }

}
