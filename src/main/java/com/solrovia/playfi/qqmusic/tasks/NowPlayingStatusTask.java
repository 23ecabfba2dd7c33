/*
 * Toggles pause for the current zone off the UI thread and reports the outcome. checkPlayback runs
 * in the background and keeps any QQMusicException in lastError. onPlaybackResult then receives
 * the result, sends a now_playing_failure broadcast for anything other than NO_ERROR, and passes
 * the result to the listener when one is set.
 */
package com.solrovia.playfi.qqmusic.tasks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qqmusic.ui.QQMusicActivity;
import com.solrovia.playfi.qqmusic.ui.listeners.NowPlayingListener;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.qqmusic.PlayerManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.widget.BackgroundTask;

public class NowPlayingStatusTask extends BackgroundTask {
    private PlayerManager playerManager = PlayerManager.getInstance();
    private ApplicationSingleton settings = ApplicationSingleton.getInstance();
    private LocalBroadcastManager broadcastManager;
    private NowPlayingListener listener;
    private QQMusicException lastError;

    public NowPlayingStatusTask(LocalBroadcastManager broadcastManager, NowPlayingListener listener) {
        this.broadcastManager = broadcastManager;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the params array to be an Integer[] at runtime; checkPlayback never reads
        // the values themselves.
        return checkPlayback((Integer[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onPlaybackResult((PlayerTypes.PlayerResult) result);
    }

    protected PlayerTypes.PlayerResult checkPlayback(Integer... params) {
        PlayerTypes.PlayerResult result = PlayerTypes.PlayerResult.ERROR_IN_CHECKTYPE;

        try {
            result = playerManager.togglePause(settings.getCurrentZone());
        } catch (QQMusicException e) {
            e.printStackTrace();
            // Any QQMusicException maps to ERROR_IN_CHECKTYPE, and the exception is kept so the
            // failure broadcast can carry it.
            result = PlayerTypes.PlayerResult.ERROR_IN_CHECKTYPE;
            lastError = e;
        }


        return result;
    }

    protected void onPlaybackResult(PlayerTypes.PlayerResult result) {
        // Calls the base onPostExecute directly rather than this class's override, which would
        // call back into this method.
        super.onPostExecute(result);

        if (result != PlayerTypes.PlayerResult.NO_ERROR) {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.qqmusic.now_playing_failure");
            // A caught exception is sent whole as error_code_enum; a failure result without an
            // exception is converted through QQMusicActivity.toErrorCode and sent as error_code
            // instead.
            if (lastError != null) {
                i.putExtra("error_code_enum", lastError);
            } else {
                i.putExtra("error_code", QQMusicActivity.toErrorCode(result));
            }
            broadcastManager.sendBroadcast(i);
        }

        if (listener != null) {
            listener.onPlaybackResult(result);
        }
    }

    @Override
    protected int getTaskType() {
        return 4;
    }
}
