package com.solrovia.playfi.mediabrowser.ui;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.pr5utility.R;

/**
 * Tells the user why a track of the phone's music did not play.
 */
public class MediaErrorHelper {

    /** Shows the reason (the file's format, the speaker not reached ...), worded as for every service. */
    public static void showError(Activity activity, PlayerTypes.PlayerResult result) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.Playback_Failed)
                .setMessage(IHeartRadioActivity.getFormatErrorStringId(result))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
