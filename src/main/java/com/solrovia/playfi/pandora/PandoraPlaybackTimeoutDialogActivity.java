/*
 * Shows a single non-cancelable dialog asking whether the user is still listening to Pandora.
 * Continue resumes playback in the zone Pandora plays in and closes the activity. The dialog is
 * built on resume and dismissed on destroy.
 */
package com.solrovia.playfi.pandora;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.pandora.PandoraManager;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.pr5utility.R;

/**
 * Shown when Pandora paused because nobody used it for the listening timeout: "still listening?" Continuing plays on.
 */
public class PandoraPlaybackTimeoutDialogActivity extends PlayFiAppCompatActivityWithMasterVolume {

    private AlertDialog mDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // A resume while the dialog is still showing keeps that dialog instead of stacking a
        // second one.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        // Uses Pandora's own zone, or the controller's current zone when Pandora has none. The
        // choice is fixed here for the click handler.
        final ZoneType zone = PandoraManager.getInstance().getZone() == null ? PlayFiController.getInstance().getCurrentZone()
                : PandoraManager.getInstance().getZone();
        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.Pandora)
                .setMessage(R.string.Pandora_Still_Listening)
                .setCancelable(false)
                .setPositiveButton(R.string.Continue_Listening, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PlayerManager.getInstance().resumePlayback(zone);
                        finish();
                    }
                }).show();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before destruction so its window is not left attached to a
        // destroyed activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        super.onDestroy();
    }
}
