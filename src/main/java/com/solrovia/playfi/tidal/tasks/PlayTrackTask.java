package com.solrovia.playfi.tidal.tasks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.tidal.ui.listeners.PlayTrackCallback;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

/**
 * Plays a screen's track list from the tapped position in the current zone. Then it opens Now
 * Playing, or reports the failure with its code ("error_code") and error ("error_code_enum"), and
 * hands back to the screen, which loads the rest of its tracks into the queue.
 */
public class PlayTrackTask extends BackgroundTask<Integer, Void, Object> {

    private final List<Track> tracks;
    private final LocalBroadcastManager broadcastManager;
    private final PlayTrackCallback callback;

    public PlayTrackTask(List<Track> tracks, LocalBroadcastManager broadcastManager, PlayTrackCallback callback) {
        this.tracks = tracks;
        this.broadcastManager = broadcastManager;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Integer... position) {
        try {
            return TidalApiClient.getInstance().play(tracks, position[0], ApplicationSingleton.getInstance().getCurrentZone());
        } catch (TidalException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result == PlayerResult.NO_ERROR) {
            broadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.tidal.now_playing_fragment"));
        } else {
            Intent failure = new Intent("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
            if (result instanceof TidalException) {
                failure.putExtra("error_code", ((TidalException) result).getErrorEnum());
                failure.putExtra("error_code_enum", ((TidalException) result).getError());
            } else {
                failure.putExtra("error_code", TidalResultCode.UNKNOWN_ERROR);
            }
            broadcastManager.sendBroadcast(failure);
        }
        callback.onReloadRequested();
    }
}
