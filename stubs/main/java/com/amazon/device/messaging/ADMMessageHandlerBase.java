// Stand-in for Amazon Device Messaging's ADMMessageHandlerBase (vendor library that no registry serves): an IntentService
// that hands a registration id to onRegistered and every other delivered intent to onMessage.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    protected ADMMessageHandlerBase(String name) {
        super(name);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        String registrationId = intent == null ? null : intent.getStringExtra(EXTRA_REGISTRATION_ID);
        if (registrationId != null) {
            onRegistered(registrationId);
        } else if (intent != null && intent.hasExtra("error")) {
            onRegistrationError(intent.getStringExtra("error"));
        } else if (intent != null) {
            onMessage(intent);
        }
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);
}
