package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the screen wake alarm and passes it on to {@link PlayerNotificationHelper}.
 */
public class ScreenWakeAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on the main thread, and the broadcast is over once this call returns.
        PlayerNotificationHelper.getInstance().handleScreenWake(context);
    }
}
