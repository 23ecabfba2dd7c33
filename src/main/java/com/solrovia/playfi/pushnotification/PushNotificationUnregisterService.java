/*
 * Deletes this device's SNS push endpoint when started, but only if the push preference is off at
 * that moment. A queued or retried request therefore does nothing once the user has turned push
 * back on. The token comes from an intent extra; if it is null, SnsEndpointManager falls back to a
 * token it has recorded.
 */
package com.solrovia.playfi.pushnotification;

import android.app.IntentService;
import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;

public class PushNotificationUnregisterService extends IntentService {
    private SnsEndpointManager endpointManager;

    public PushNotificationUnregisterService() {
        super("PushNotificationUnregisterService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.endpointManager = SnsEndpointManager.getInstance(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean pushNotificationPreference = ApplicationSingleton.getInstance().getBooleanPreference("com.solrovia.playfi.preference.push_notification_preference", true);

        if (!pushNotificationPreference) {
            String tokenString = intent.getStringExtra("com.solrovia.playfi.pushnotification.token_string_extra");
            // False means an SNS call threw; the same token is retried through a new start of this
            // service ten minutes later.
            if (!this.endpointManager.unregisterEndpoint(tokenString)) {
                this.endpointManager.scheduleUnregisterDefault(tokenString);
            }
        }
    }
}
