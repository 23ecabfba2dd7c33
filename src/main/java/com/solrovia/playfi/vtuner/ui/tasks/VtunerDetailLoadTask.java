/*
 * Plays a station or podcast episode on the current zone through VtunerSessionManager in
 * runInBackground, then in onTaskComplete turns the PlayerResult into one local broadcast. Success
 * asks for the station or the podcast Now Playing screen, and any failure asks for the failure
 * screen. The callbacks, if any, are told after that broadcast.
 */
package com.solrovia.playfi.vtuner.ui.tasks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.sdk.vtuner.VtunerMediaItem;
import com.solrovia.playfi.sdk.vtuner.VtunerResult;
import com.solrovia.playfi.sdk.vtuner.VtunerSessionManager;
import com.solrovia.playfi.sdk.vtuner.VtunerStationDetails;
import com.solrovia.playfi.vtuner.ui.callbacks.VtunerUiCallbacks;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Plays a station or a podcast episode in the current zone, then asks for its Now Playing screen, or for the
 * playback error.
 */
public class VtunerDetailLoadTask extends BackgroundTask<Void, Void, PlayerResult> {

    private final Object item;
    private final VtunerMediaItem podcast;
    /**
     * May be null; onTaskComplete then only broadcasts.
     */
    private final VtunerUiCallbacks callbacks;
    private final LocalBroadcastManager broadcastManager;

    public VtunerDetailLoadTask(Object item, VtunerMediaItem podcast, VtunerUiCallbacks callbacks, LocalBroadcastManager broadcastManager) {
        this.item = item;
        this.podcast = podcast;
        this.callbacks = callbacks;
        this.broadcastManager = broadcastManager;
    }

    @Override
    protected PlayerResult runInBackground(Void... params) {
        // The zone is read when the task runs, not when it is built, so a zone switch in between
        // plays on the new zone.
        return VtunerSessionManager.getInstance().play(item, podcast, ApplicationSingleton.getInstance().getCurrentZone());
    }

    @Override
    protected void onTaskComplete(PlayerResult result) {
        Intent intent;
        if (result == PlayerResult.NO_ERROR) {
            // Only a VtunerStationDetails item gets the station action; every other item type gets
            // the podcast action.
            intent = new Intent(item instanceof VtunerStationDetails ? "com.solrovia.playfi.vtuner.launch_now_playing_station"
                    : "com.solrovia.playfi.vtuner.launch_now_playing_podcast");
        } else {
            intent = new Intent("com.solrovia.playfi.vtuner.now_playing_failure");
            // Every result other than NO_ERROR maps to the one PLAYBACK_FAILED code, and the
            // specific PlayerResult is not passed on.
            intent.putExtra("error_code", VtunerResult.PLAYBACK_FAILED);
        }
        // The broadcast goes out before onDetailLoadComplete is called on the callbacks.
        broadcastManager.sendBroadcast(intent);
        if (callbacks != null) {
            callbacks.onDetailLoadComplete();
        }
    }
}
