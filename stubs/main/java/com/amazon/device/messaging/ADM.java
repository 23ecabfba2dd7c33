// Stand-in for Amazon Device Messaging's ADM (vendor library that no registry serves): keeps this device's registration
// id in a preferences file and hands a new one to the app's ADMMessageHandlerBase service, as the ADM client would.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.UUID;

public class ADM {
    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getRegistrationId() {
        return preferences().getString("registration_id", null);
    }

    public void startRegister() {
        String registrationId = "amzn1.adm-registration.v3." + UUID.randomUUID();
        preferences().edit().putString("registration_id", registrationId).apply();
        Intent intent = new Intent("com.amazon.device.messaging.intent.REGISTRATION").setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            context.startService(new Intent(intent).setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
                    .putExtra(ADMMessageHandlerBase.EXTRA_REGISTRATION_ID, registrationId));
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }
}
