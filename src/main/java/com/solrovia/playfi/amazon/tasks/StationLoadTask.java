/*
 * Plays a station on a background thread, then reports the outcome by local broadcast. The station
 * is selected before playback and reset when playback fails, so a station that did not start is
 * not left selected. onPostExecute matches PlaylistLoadTask's, but on success it asks for the
 * radio Now Playing screen. It sends the failure action only when ErrorNotifier holds no error.
 */
package com.solrovia.playfi.amazon.tasks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.amazon.ui.nowplaying.AmazonZoneProvider;
import com.solrovia.playfi.sdk.amazon.AmazonService;
import com.solrovia.playfi.sdk.amazon.ErrorNotifier;
import com.solrovia.playfi.sdk.amazon.Playable;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Selects a station and plays it, then asks for the station Now Playing screen (or the playback failure dialog).
 */
public class StationLoadTask extends BackgroundTask<Integer, Void, PlayerTypes.PlayerResult> {
    private final Playable playable;
    private final LocalBroadcastManager broadcastManager;
    private final AmazonBrowseCallback callback;

    public StationLoadTask(Playable playable, LocalBroadcastManager broadcastManager, AmazonBrowseCallback callback) {
        this.playable = playable;
        this.broadcastManager = broadcastManager;
        this.callback = callback;
    }

    @Override
    protected PlayerTypes.PlayerResult doInBackground(Integer... params) {
        AmazonService service = AmazonService.getInstance();
        // Selection happens before playing, unlike PlaylistLoadTask, which selects only after
        // success.
        service.selectStation(playable.getSelf());
        PlayerTypes.PlayerResult result = service.playPlayableDefault(playable, AmazonZoneProvider.getZoneType());
        if (result != PlayerTypes.PlayerResult.NO_ERROR) {
            // Any result other than NO_ERROR undoes the selection made above.
            service.resetStation();
        }
        return result;
    }

    @Override
    protected void onPostExecute(PlayerTypes.PlayerResult result) {
        // Called on every path, including the silent return, so the caller's task slot is always
        // freed.
        callback.clearTasks();
        Intent intent = new Intent();
        if (result == PlayerTypes.PlayerResult.NO_ERROR) {
            intent.setAction("com.solrovia.playfi.amazon.radio_now_playing_fragment");
            // Always sent as false from this task.
            intent.putExtra("com.solrovia.playfi.amazon.extra.skip_this_fragment", false);
        } else if (ErrorNotifier.getInstance().getError() == null) {
            intent.setAction("com.solrovia.playfi.amazon.now_playing_failure");
        } else {
            // Failure with an error already held by ErrorNotifier: nothing is broadcast.
            return;
        }
        broadcastManager.sendBroadcast(intent);
    }
}
