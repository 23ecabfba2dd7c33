package com.solrovia.playfi.sdk.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Dismisses the old notification and finishes right away.
 */
public class DummyNotificationActivity extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Cancelling in onCreate keeps the notification from outliving this activity's launch.
        PlayerNotificationHelper.getInstance().dismissNotification(); // Cancels the old notification
        // Finishing inside onCreate means the activity is never started or resumed, so it shows
        // nothing.
        finish();  // Finish DummyNotificationActivity
    }
}
