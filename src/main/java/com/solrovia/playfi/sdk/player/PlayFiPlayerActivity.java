package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.DeviceSearch;
import com.solrovia.playfi.sdk.controller.PlayFiActivity;

/**
 * Base activity that handles actionBar and player events.
 */
public class PlayFiPlayerActivity extends PlayFiActivity {

    /** Player manager that is resumed and stopped along with this activity */
    protected PlayerManager playerController;

    /** Handles PLAYFI_NOTIFICATION_CLOSE_BUTTON intent */
    private BroadcastReceiver notificationReceiver;
    private IntentFilter notificationFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize PlayerManager instance
        playerController = PlayerManager.getInstance();
    }

    /**
     * Order: receiver first, then the player, then a close request from the notification that
     * arrived while paused and is handled as a close from the background.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Register receiver
        registerNotificationReceiver();

        playerController.onResume();

        if (PlayerNotificationHelper.getInstance().consumeCloseRequest()) {
            // Consuming the request before acting ensures it is handled only once, even over
            // repeated resumes.
            closeApplicationFromBackground();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Undoes the onResume registration, so the receiver is registered only while resumed and
        // is never registered twice.
        unregisterNotificationReceiver();
    }

    /**
     * Register instance of needed notification receiver.
     */
    private void registerNotificationReceiver() {
        if (notificationFilter == null) {
            notificationFilter = new IntentFilter();
            // The package name is joined to the action with no dot, keeping the action specific to
            // this app's package.
            notificationFilter.addAction(this.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");
        }
        if (notificationReceiver == null) {
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Must match the filter action exactly, built from the outer activity's
                    // package name.
                    if ((PlayFiPlayerActivity.this.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON").equals(action)) {
                        SdkLogger.d("com.solrovia.playfi.sdk.player", "[" + this + "] received solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");
                        // Consume the close request
                        PlayerNotificationHelper.getInstance().consumeCloseRequest();
                        // The request is already consumed, so a later onResume will not call
                        // closeApplicationFromBackground for the same press.
                        handleCloseNotification();
                    }
                }
            };
        }
        // Uses the application context, and unregistering must use the same context. The receiver
        // object is created once and kept across pauses.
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
     * Does nothing by default.
     */
    @Override
    public void onUserInactive() {
    }

    /**
     * Hook called while the application is closed; does nothing by default.
     */
    @Override
    public void onApplicationClosing() {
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
        DeviceSearch.startSearch();
    }
}
