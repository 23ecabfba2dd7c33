package com.solrovia.playfi.rhapsody.loader;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

/**
 * Adds a list of tracks to the queue and starts playing them.
 *
 */

public class RhapsodyTrackListTask extends BackgroundTask<Integer, Void, PlayerTypes.PlayerResult> {

    private final RhapsodyService rhapsodyApi;
    private final ApplicationSingleton appSettings;
    private final List<RhapsodyTrack> tracks;
    private final LoadCompleteListener listener;
    private final LocalBroadcastManager broadcastManager;
    private final boolean popNowPlayingQueue;
    private final boolean shuffle;

    private RhapsodyException exception;

    /**
     * A task to add a list of tracks and start playing them.
     *
     * @param tracks The tracks to be added.
     * @param broadcastManager The broadcastManager to send intents to such as now playing.
     * @param listener A listener to be notified once the load is completed.
     * @param popNowPlayingQueue Whether the now playing queue should be popped
     */
    public RhapsodyTrackListTask(List<RhapsodyTrack> tracks, LocalBroadcastManager broadcastManager, LoadCompleteListener listener, boolean popNowPlayingQueue, boolean shuffle) {
        rhapsodyApi = RhapsodyService.getInstance();
        appSettings = ApplicationSingleton.getInstance();
        this.tracks = tracks;
        this.broadcastManager = broadcastManager;
        this.listener = listener;
        this.popNowPlayingQueue = popNowPlayingQueue;
        this.shuffle = shuffle;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.rhapsody.now_playing_loading_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected PlayerTypes.PlayerResult doInBackground(@Nullable Integer... params) {
        PlayerTypes.PlayerResult result = PlayerTypes.PlayerResult.ERROR_IN_CHECKTYPE;
        // The task must be executed with the starting track index as its first argument. A missing
        // or null value throws here.
        int currentIndex = params[0];

        try {
            // The list and shuffle flag pass through as given. Unlike the container task, shuffle
            // mode is not forced off first.
            result = rhapsodyApi.playTracks(tracks, currentIndex, appSettings.getCurrentZone(), shuffle);
        } catch (RhapsodyException e) {
            e.printStackTrace();
            exception = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(PlayerTypes.PlayerResult result) {
        super.onPostExecute(result);
        if (result == PlayerTypes.PlayerResult.NO_ERROR) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.rhapsody.now_playing_fragment");
            // Passes on the caller's choice, where the other tasks always send false.
            intent.putExtra("pop_now_playing_queue_now_playing_fragment", popNowPlayingQueue);
            broadcastManager.sendBroadcast(intent);
        } else {
            // Notify about the failure.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.rhapsody.now_playing_failure");

            // When both are available, the exception wins over the mapped result code.
            if(exception != null) {
                intent.putExtra("error_code_enum", exception);
            } else {
                intent.putExtra("error_code", RhapsodyActivity.getErrorCode(result));
            }

            broadcastManager.sendBroadcast(intent);
        }

        // Runs whether playback started or failed.
        if (listener != null) {
            listener.onLoadComplete();
        }
    }

    /**
     * Returns the priority at which the task should run.
     *
     * @return The priority at which the task should run.
     */
    @Override
    protected int getPriority() {
        return 4;
    }

}
