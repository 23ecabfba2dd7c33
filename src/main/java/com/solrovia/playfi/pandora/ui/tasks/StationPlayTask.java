/*
 * Runs play or queue for one station against the zone that is current when the background step
 * runs, and hands the player's result to the listener on completion. A service failure is recorded
 * in error during the background step and read in onTaskComplete, where it becomes a
 * now_playing_failure broadcast carrying the error code. The listener is told in every case, and
 * is also asked to refresh its stations when it implements StationsRefreshListener.
 */
package com.solrovia.playfi.pandora.ui.tasks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.pandora.ui.listeners.StationsRefreshListener;
import com.solrovia.playfi.sdk.pandora.ErrorCode;
import com.solrovia.playfi.sdk.pandora.PandoraException;
import com.solrovia.playfi.sdk.pandora.PandoraManager;
import com.solrovia.playfi.sdk.pandora.PandoraStation;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Plays a station (or creates one from music and plays it) in the current zone, now or queued; the listener hears
 * the player's answer. An error of the service is broadcast as a Now Playing failure.
 */
public class StationPlayTask extends BackgroundTask<Void, Void, PlayerResult> {

    private final boolean playNow;
    private final PandoraStation station;
    private final LocalBroadcastManager broadcastManager;
    private final StationActionListener listener;
    /**
     * Set only when the service throws; the result is then null.
     */
    private ErrorCode error;

    public StationPlayTask(boolean playNow, PandoraStation station, LocalBroadcastManager broadcastManager, StationActionListener listener) {
        this.playNow = playNow;
        this.station = station;
        this.broadcastManager = broadcastManager;
        this.listener = listener;
    }

    @Override
    protected PlayerResult runInBackground(Void... params) {
        PandoraManager manager = PandoraManager.getInstance();
        try {
            return playNow ? manager.play(station, ApplicationSingleton.getInstance().getCurrentZone())
                    : manager.queue(station, ApplicationSingleton.getInstance().getCurrentZone());
        } catch (PandoraException e) {
            error = e.getErrorCode();
            return null;
        }
    }

    @Override
    protected void onTaskComplete(PlayerResult result) {
        // The failure broadcast goes out before the listener hears the null result.
        if (error != null) {
            Intent intent = new Intent("com.solrovia.playfi.pandora.now_playing_failure");
            intent.putExtra("error_code", error);
            broadcastManager.sendBroadcast(intent);
        }
        // Called with null after a failure, so the listener must accept null.
        listener.hasChangedVisibleItems(result);
        if (listener instanceof StationsRefreshListener) {
            ((StationsRefreshListener) listener).onStationsRefresh();
        }
    }
}
