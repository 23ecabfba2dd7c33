/*
 * Plays a given list of tracks from a chosen start index on the current zone. It sends the same
 * broadcasts as the other playback tasks: loading, then tracks now-playing or failure, then it
 * calls the optional CompletionListener. The start index comes from the first execute parameter,
 * so the task must be run with at least one Integer. Unlike PlayArtistsAlbumsTask, the caller's
 * shuffle flag is passed to playTracks unchanged.
 */
package com.solrovia.playfi.juke.playback;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.juke.ui.JukeActivity;
import com.solrovia.playfi.juke.ui.listener.CompletionListener;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

/**
 * Plays a list of tracks starting at the given index.
 */
public class PlayTracksTask extends BackgroundTask {

    private final List<Track> tracks;
    private final boolean shuffle;
    private final LocalBroadcastManager broadcastManager;
    private final CompletionListener callback;
    private JukeException error;

    public PlayTracksTask(List<Track> tracks, LocalBroadcastManager broadcastManager, CompletionListener cb, boolean shuffle) {
        this.tracks = tracks;
        this.broadcastManager = broadcastManager;
        callback = cb;
        this.shuffle = shuffle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return playTracks((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onTracksPlayed((PlayerResult) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.juke.nowplaying_loading_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    protected PlayerResult playTracks(Integer... params) {
        PlayerResult result;

        try {
            // The first parameter is unboxed as the start index: executing with 3 starts at the
            // fourth track of the list.
            int startIndex = params[0];
            result = JukeManager.getInstance().playTracks(tracks, startIndex, ApplicationSingleton.getInstance().getCurrentZone(),shuffle);
        } catch (JukeException e) {
            e.printStackTrace();
            error = e;
            result = PlayerResult.ERROR_IN_CHECKTYPE;
        }

        return result;
    }

    protected void onTracksPlayed(PlayerResult result) {
        // Calls BackgroundTask's onPostExecute; this class's override would call this method
        // again.
        super.onPostExecute(result);

        if (result == PlayerResult.NO_ERROR) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.juke.now_playing_tracks_fragment");
            // The success broadcast always sets the "cancellable" extra to true.
            intent.putExtra("cancellable", true);
            broadcastManager.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.juke.now_playing_failure");
            // A caught exception is preferred; a failing result returned without an exception is
            // mapped by JukeActivity.getErrorCode.
            if (error != null) {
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
