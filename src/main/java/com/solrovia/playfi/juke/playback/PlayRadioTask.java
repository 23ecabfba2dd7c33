/*
 * Starts a radio station on the current zone in the background and reports to the UI by local
 * broadcasts. A loading action goes out first, then either the radio now-playing action or a
 * failure action. onPreExecute, doInBackground (loadRadio) and onPostExecute (onRadioLoaded) run
 * in that order, and the CompletionListener, if given, runs last. A JukeException is caught on the
 * worker thread and kept in error for the failure broadcast.
 */
package com.solrovia.playfi.juke.playback;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.juke.ui.JukeActivity;
import com.solrovia.playfi.juke.ui.listener.CompletionListener;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Radio;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Handles the loading of radio tracks for play actions.
 */
public class PlayRadioTask extends BackgroundTask{

    private final Radio radio;
    private final LocalBroadcastManager broadcastManager;
    private final CompletionListener callback;
    private JukeException error;

    public PlayRadioTask(Radio radio, LocalBroadcastManager broadcastManager, CompletionListener cb) {
        this.radio = radio;
        this.broadcastManager = broadcastManager;
        callback = cb;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadRadio((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onRadioLoaded((PlayerResult) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.juke.nowplaying_loading_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    protected PlayerResult loadRadio(Integer... params) {
        PlayerResult result;
        try {
            // The zone is read when the task runs, not when it is built, so a zone change before
            // execution is picked up; params are not used.
            result = JukeManager.getInstance().playRadio(radio, ApplicationSingleton.getInstance().getCurrentZone());

        } catch (JukeException e) {
            e.printStackTrace();
            error = e;
            // This result sends onRadioLoaded into its failure branch with the stored exception.
            result = PlayerResult.ERROR_IN_CHECKTYPE;
        }

        return result;
    }

    protected void onRadioLoaded(PlayerResult result) {
        // Calls BackgroundTask's onPostExecute; this class's override would call this method
        // again.
        super.onPostExecute(result);

        if (result == PlayerResult.NO_ERROR) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.juke.now_playing_radio_fragment");
            intent.putExtra("cancellable", true);
            broadcastManager.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.juke.now_playing_failure");
            if (error != null) {
                // The caught exception is sent when there is one; otherwise the failing
                // PlayerResult is mapped by JukeActivity.getErrorCode.
                intent.putExtra("error_code_enum", error);
            } else {
                intent.putExtra("error_code", JukeActivity.getErrorCode(result));
            }
            broadcastManager.sendBroadcast(intent);
        }

        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    protected int getTaskType() {
        return 4;
    }
}
