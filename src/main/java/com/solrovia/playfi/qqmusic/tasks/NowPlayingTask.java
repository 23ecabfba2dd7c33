/*
 * Starts playback of one track in the current zone in the background and broadcasts its progress
 * and outcome. onPreExecute announces the start with a progress broadcast. checkPlayback then
 * hands the player to PlayerManager and asks it to play the track at the given index. Finally
 * onPlaybackResult broadcasts the now-playing action on NO_ERROR or a failure action carrying the
 * error, then notifies the listener if one was given.
 */
package com.solrovia.playfi.qqmusic.tasks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qqmusic.ui.QQMusicActivity;
import com.solrovia.playfi.qqmusic.ui.listeners.NowPlayingListener;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.qqmusic.Player;
import com.solrovia.playfi.sdk.qqmusic.PlayerManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.widget.BackgroundTask;

public class NowPlayingTask extends BackgroundTask {
    private PlayerManager playerManager = PlayerManager.getInstance();
    private LocalBroadcastManager broadcastManager;
    private NowPlayingListener listener;
    private ApplicationSingleton settings = ApplicationSingleton.getInstance();
    private QQMusicException lastError;
    private Player player;

    public NowPlayingTask(Player player, NowPlayingListener listener, LocalBroadcastManager broadcastManager) {
        this.player = player;
        this.listener = listener;
        this.broadcastManager = broadcastManager;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params must be an Integer[] holding at least the track index.
        return checkPlayback((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onPlaybackResult((PlayerTypes.PlayerResult) result);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent i = new Intent();
        // Sent before the background work starts, so receivers can show progress while playTrack
        // runs.
        i.setAction("com.solrovia.playfi.qqmusic.nowplaying_progress_fragment");
        broadcastManager.sendBroadcast(i);
    }
    
    /**
     * Checks the player type for the track at the given index in the current zone.
     * 
     * @param params - the index of the track to play.
     * @return the result of the check.
     */
    protected PlayerTypes.PlayerResult checkPlayback(Integer... params) {
        PlayerTypes.PlayerResult result = PlayerTypes.PlayerResult.ERROR_IN_CHECKTYPE;

        // Only the first value is used; executing with no arguments throws
        // ArrayIndexOutOfBoundsException.
        int index = params[0];

        try {
            // The player is set on the manager before playTrack, and the player's own type is
            // passed along with the index and the current zone.
            playerManager.setPlayer(player);
            result = playerManager.playTrack(player.getType(), index, settings.getCurrentZone());
        } catch (QQMusicException e) {
            e.printStackTrace();
            // A thrown QQMusicException becomes ERROR_IN_CHECKTYPE and is kept in lastError for
            // the failure broadcast.
            result = PlayerTypes.PlayerResult.ERROR_IN_CHECKTYPE;
            lastError = e;
        }


        return result;
    }

    /**
     * Broadcasts if the start track action was successful or not.
     */
    protected void onPlaybackResult(PlayerTypes.PlayerResult result) {
        // Calls the base onPostExecute, not this class's override, which would call back into this
        // method.
        super.onPostExecute(result);

        if (result == PlayerTypes.PlayerResult.NO_ERROR) {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.qqmusic.now_playing_fragment");
            broadcastManager.sendBroadcast(i);
        } else {
            Intent i = new Intent();
            i.setAction("com.solrovia.playfi.qqmusic.now_playing_failure");
            // Prefers the caught exception as error_code_enum; otherwise the result is converted
            // by QQMusicActivity.toErrorCode and sent as error_code.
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
