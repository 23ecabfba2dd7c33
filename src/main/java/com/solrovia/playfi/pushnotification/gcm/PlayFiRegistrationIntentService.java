/*
 * Handles each intent by asking InstanceID for a token under the sender id from resources and the
 * GCM scope, then registering that token with SnsEndpointManager as a GCM endpoint. Both a failed
 * token request (IOException) and a false return from registration fall back to
 * scheduleRegisterDefault.
 */
package com.solrovia.playfi.pushnotification.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.pushnotification.SnsEndpointManager;
import com.solrovia.pr5utility.R;

import java.io.IOException;

/**
 * Gets this app instance's GCM token and registers it as an SNS endpoint; retries in 10 minutes when either fails.
 */
public class PlayFiRegistrationIntentService extends IntentService {

    public PlayFiRegistrationIntentService() {
        super("PlayFiRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SnsEndpointManager endpointManager = SnsEndpointManager.getInstance(getApplicationContext());
        try {
            // getToken does blocking network work, which is why it runs in an IntentService's
            // worker thread.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.push_gcm_sender_id),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            AppLogger.debug("PlayFiRegistrationIntentService", "Token [" + token + "]");
            if (!endpointManager.registerEndpoint(token, SnsEndpointManager.PushPlatform.GCM)) {
                endpointManager.scheduleRegisterDefault();
            }
        } catch (IOException e) {
            AppLogger.debug("PlayFiRegistrationIntentService", "Exception [" + e.getMessage() + "]");
            endpointManager.scheduleRegisterDefault();
        }
    }
}
