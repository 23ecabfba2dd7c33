/*
 * Registers the device for push notifications when started, running on the IntentService worker
 * thread, but only while the push preference is on (default true). The Google Play services status
 * picks the path. SUCCESS starts the GCM registration service. Recoverable states schedule a retry
 * ten minutes later through SnsEndpointManager. Any other result tries ADM. On the ADM path, an
 * existing registration id goes straight to SNS, while a missing one starts ADM registration
 * instead.
 */
package com.solrovia.playfi.pushnotification;

import android.app.IntentService;
import android.content.Intent;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.pushnotification.adm.PlayFiAmazonMessageHandlerService;
import com.solrovia.playfi.pushnotification.gcm.PlayFiRegistrationIntentService;

public class PushNotificationRegisterService extends IntentService {
    private SnsEndpointManager endpointManager;

    public PushNotificationRegisterService() {
        super("PushNotificationRegisterService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The shared manager, also used by PushNotificationUnregisterService and by the delayed
        // retries it posts.
        this.endpointManager = SnsEndpointManager.getInstance(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean pushNotificationPreference = ApplicationSingleton.getInstance().getBooleanPreference("com.solrovia.playfi.preference.push_notification_preference", true);
        boolean reschedule = false;
        if (pushNotificationPreference) {
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            boolean gcmAvailable = false;
            boolean admAvailable = false;

            // Update-required, disabled, invalid and updating are treated as fixable on this
            // device, so they trigger a retry; every other non-success code is taken to mean there
            // are no Play services and falls through to ADM.
            switch (result) {
                case ConnectionResult.SUCCESS:
                    gcmAvailable = true;
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                case ConnectionResult.SERVICE_DISABLED:
                case ConnectionResult.SERVICE_INVALID:
                case ConnectionResult.SERVICE_UPDATING:
                    reschedule = true;
                    break;
                default:
                    admAvailable = true;
                    break;
            }

            if (gcmAvailable) {
                final Intent registerIntent = new Intent(this, PlayFiRegistrationIntentService.class);
                startService(registerIntent);
            } else if (admAvailable) {
                ApplicationSingleton applicationSingleton = ApplicationSingleton.getInstance();
                // On the ADM path nothing is done unless isAdmAvailable agrees, and no retry is
                // scheduled in that case.
                if (applicationSingleton.isAdmAvailable()) {
                    final Intent messageHandlerIntent = new Intent(this, PlayFiAmazonMessageHandlerService.class);
                    startService(messageHandlerIntent);

                    final ADM adm = new ADM(this);
                    String registrationId = adm.getRegistrationId();
                    AppLogger.debug("PushNotificationRegisterService", "Registration Id [" + registrationId + "]");
                    // A null id means ADM has no registration yet; startRegister only starts it,
                    // and the id is not returned here.
                    if (registrationId == null)
                        adm.startRegister();
                    else if (!this.endpointManager.registerEndpoint(registrationId, SnsEndpointManager.PushPlatform.ADM)) {
                        reschedule = true;
                    }
                }
            }

            if (reschedule) {
                this.endpointManager.scheduleRegisterDefault();
            }
        }
    }
}
