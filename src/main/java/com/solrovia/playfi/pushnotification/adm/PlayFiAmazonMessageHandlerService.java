/*
 * Handles Amazon Device Messaging callbacks for the push setup: a registration id is passed to
 * SnsEndpointManager for the ADM platform, and a later registration is scheduled when that fails.
 * An unregistered id is removed from the endpoint manager, a registration error is only logged,
 * and an incoming message is shown through LaunchNotifier.
 */
package com.solrovia.playfi.pushnotification.adm;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.pushnotification.LaunchNotifier;
import com.solrovia.playfi.pushnotification.SnsEndpointManager;

/**
 * Receives Amazon Device Messaging callbacks: a new registration id becomes an SNS endpoint, a message becomes a
 * notification.
 */
public class PlayFiAmazonMessageHandlerService extends ADMMessageHandlerBase {

    public PlayFiAmazonMessageHandlerService() {
        super("PlayFiAmazonMessageHandlerService");
    }

    @Override
    protected void onMessage(Intent intent) {
        String message = intent.getStringExtra("message");
        // Messages without a "message" extra are dropped without a notification.
        if (message != null) {
            LaunchNotifier.showNotification(this, message);
        }
    }

    @Override
    protected void onRegistrationError(String errorId) {
        AppLogger.debug("PlayFiAmazonMessageHandlerService", "Registration error [" + errorId + "]");
    }

    @Override
    protected void onRegistered(String registrationId) {
        SnsEndpointManager endpointManager = SnsEndpointManager.getInstance(getApplicationContext());
        if (!endpointManager.registerEndpoint(registrationId, SnsEndpointManager.PushPlatform.ADM)) {
            endpointManager.scheduleRegisterDefault();
        }
    }

    @Override
    protected void onUnregistered(String registrationId) {
        SnsEndpointManager.getInstance(getApplicationContext()).unregisterEndpoint(registrationId);
    }
}
