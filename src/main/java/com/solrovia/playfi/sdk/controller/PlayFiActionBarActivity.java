package com.solrovia.playfi.sdk.controller;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: tells the controller which screen is in front, and closes or leaves the app.
 */
public class PlayFiActionBarActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.getInstance().setActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.getInstance().clearActivity();
    }

    /** Whether the close button of the notification closes the app (else it only leaves it). */
    public boolean shouldCloseApplication() {
        return true;
    }

    /** Unpairs every zone, stops the search and finishes the app's screens. */
    public void closeApplication() {
        PlayFiController.getInstance().shutdown();
        finishAffinity();
    }

    /** Sends the app to the background; the zones stay paired. */
    public void leaveApplication() {
        moveTaskToBack(true);
    }

    /** Unpairs every zone, so that the app starts again from the search for speakers. */
    public void resetToDeviceSearch() {
        PlayFiController.getInstance().unpairAll();
    }

    public void onApplicationClosing() {
    }

    public void onUserInactive() {
    }

    public void showNotConnectedDialog() {
        new AlertDialog.Builder(this).setMessage(com.solrovia.pr5utility.R.string.controller_not_connected)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
