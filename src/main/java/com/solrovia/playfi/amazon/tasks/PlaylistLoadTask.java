/*
 * Plays a track or playlist on a background thread, then reports the outcome by local broadcast on
 * the UI thread. doInBackground sets shuffle, plays on the Amazon zone, and on success marks the
 * container as the selected station. onPostExecute frees the screen's task slot, then sends either
 * the track Now Playing action with the playlist name or the failure action, both of which
 * AmazonActivity handles. When ErrorNotifier already holds an error, no broadcast is sent.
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
 * Plays a track or a whole playlist, then asks for the track Now Playing screen (or the playback failure dialog).
 */
public class PlaylistLoadTask extends BackgroundTask<Void, Void, PlayerTypes.PlayerResult> {
    private final Playable playable;
    private final LocalBroadcastManager broadcastManager;
    private final AmazonBrowseCallback callback;
    private final boolean shuffle;
    private final String playlistName;
    private final String containerId;

    public PlaylistLoadTask(Playable playable, LocalBroadcastManager broadcastManager, AmazonBrowseCallback callback, boolean shuffle, String playlistName, String containerId) {
        this.playable = playable;
        this.broadcastManager = broadcastManager;
        this.callback = callback;
        this.shuffle = shuffle;
        this.playlistName = playlistName;
        this.containerId = containerId;
    }

    @Override
    protected PlayerTypes.PlayerResult doInBackground(Void... params) {
        AmazonService service = AmazonService.getInstance();
        // Set before playPlayableDefault, so the setting is already in place when playback starts.
        service.setShuffle(shuffle);
        PlayerTypes.PlayerResult result = service.playPlayableDefault(playable, AmazonZoneProvider.getZoneType());
        // A null containerId skips the selection, and so does any result other than NO_ERROR.
        if (result == PlayerTypes.PlayerResult.NO_ERROR && containerId != null) {
            // the list it plays from: its row shows as playing
            service.selectStation(containerId);
        }
        return result;
    }

    @Override
    protected void onPostExecute(PlayerTypes.PlayerResult result) {
        // Runs first on every path, including the one that sends nothing, so the screen can always
        // start another load.
        callback.clearTasks();
        Intent intent = new Intent();
        if (result == PlayerTypes.PlayerResult.NO_ERROR) {
            intent.setAction("com.solrovia.playfi.amazon.track_now_playing_fragment");
            // The name is copied as given; a null name is stored as a null extra.
            intent.putExtra("com.solrovia.playfi.amazon.extra.playlist_name", playlistName);
        } else if (ErrorNotifier.getInstance().getError() == null) {
            // an error that Amazon described is shown by the app's error listener
            intent.setAction("com.solrovia.playfi.amazon.now_playing_failure");
        } else {
            // Reached only on failure when ErrorNotifier holds an error, which is shown elsewhere.
            return;
        }
        broadcastManager.sendBroadcast(intent);
    }
}
