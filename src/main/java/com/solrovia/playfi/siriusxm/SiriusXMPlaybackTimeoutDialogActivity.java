/*
 * Shows a non-cancelable SiriusXM "still there" prompt each time the activity resumes after the
 * idle timer paused playback. Continuing restarts the timer, clears playback and timeout state,
 * resumes the zone and finishes. Destroying the activity by any route restarts the timer, clears
 * the player timeout state and turns auto-play off.
 */
package com.solrovia.playfi.siriusxm;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.pr5utility.R;

public class SiriusXMPlaybackTimeoutDialogActivity extends PlayFiAppCompatActivityWithMasterVolume {

    private AlertDialog mAlert;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the dialog is rebuilt after returning to the app;
        // showTimeoutDialog dismisses any earlier one first.
        showTimeoutDialog();
    }

    @Override
    public void onDestroy(){
        if (mAlert != null) {
            mAlert.dismiss();
            mAlert = null;
        }
        super.onDestroy();
        // After the button this only sets running again, since timerThread is already set and no
        // second thread starts.
        IdleTimeoutManager.resume();
        PlayerManager.getInstance().clearTimeoutState();
        SxmManager.getInstance().setAutoPlay(false);
    }

    private void showTimeoutDialog() {
        // Captured when the dialog is built, so the button resumes this zone even if the source
        // changes later.
        ZoneType zone = (SxmManager.getInstance().getCurrentSource() == null) ? PlayFiController.getInstance().getCurrentZone() : SxmManager.getInstance().getCurrentSource();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.SiriusXm));
        builder.setMessage(getResources().getString(R.string.Are_You_Still_There));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Continue_Listening, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IdleTimeoutManager.resume();
                SxmManager.getInstance().clearPlaybackState();
                PlayerManager.getInstance().clearTimeoutState();
                PlayerManager.getInstance().resumePlayback(zone);
                SxmManager.getInstance().setAutoPlay(false);
                SiriusXMPlaybackTimeoutDialogActivity.this.finish();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Consumes only the first search key press, so it cannot act while the prompt is
                // shown; other keys get default handling.
                return (keyCode == KeyEvent.KEYCODE_SEARCH &&
                        event.getRepeatCount() == 0);
            }
        });

        if (mAlert != null) {
            mAlert.dismiss();
        }
        final AlertDialog alert = builder.create();
        mAlert = alert;
        alert.show();

    }
}
