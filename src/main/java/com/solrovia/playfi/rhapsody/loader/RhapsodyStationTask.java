/*
 * Starts playback of one station on the current zone and reports the outcome through local
 * broadcasts. Before work starts, onPreExecute announces a loading state. doInBackground then
 * calls playStation on a background thread and keeps any RhapsodyException it throws.
 * onPostExecute broadcasts either the station now-playing screen with the station name, or a
 * failure carrying the exception or a mapped error code. The listener, if set, is told the load is
 * complete after either broadcast.
 */
package com.solrovia.playfi.rhapsody.loader;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Starts playing a station.
 *
 */

public class RhapsodyStationTask extends BackgroundTask<Integer, Void, PlayerTypes.PlayerResult> {

    private final RhapsodyService rhapsodyApi;
    private final ApplicationSingleton appSettings;
    private final RhapsodyStation station;
    private final LoadCompleteListener listener;
    private final LocalBroadcastManager broadcastManager;

    /**
     * Set only on the background thread when playStation throws, then read in onPostExecute to
     * choose which failure extra to send.
     */
    private RhapsodyException exception;

    /**
     * A task to start playing a station.
     *
     * @param station The station to be started
     * @param broadcastManager The broadcastManager to send intents to such as now playing.
     * @param listener A listener to be notified once the load is completed.
     */
    public RhapsodyStationTask(RhapsodyStation station, LocalBroadcastManager broadcastManager, LoadCompleteListener listener) {
        rhapsodyApi = RhapsodyService.getInstance();
        appSettings = ApplicationSingleton.getInstance();
        this.station = station;
        this.broadcastManager = broadcastManager;
        this.listener = listener;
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
        // Defaults to ERROR_IN_CHECKTYPE so that a thrown exception still yields a non-success
        // result and the failure branch runs.
        PlayerTypes.PlayerResult result = PlayerTypes.PlayerResult.ERROR_IN_CHECKTYPE;

        try {
            // The zone is read when the task runs, not when it is built.
            result = rhapsodyApi.playStation(station, appSettings.getCurrentZone());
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
            intent.setAction("com.solrovia.playfi.rhapsody.radio_now_playing_fragment");
            intent.putExtra("pop_now_playing_queue_now_playing_fragment", false);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.station_name", station.getName());
            broadcastManager.sendBroadcast(intent);
        } else {
            // Notify about the failure.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.rhapsody.now_playing_failure");

            // A caught exception takes precedence; otherwise the returned result is mapped to an
            // error code by RhapsodyActivity.
            if(exception != null) {
                intent.putExtra("error_code_enum", exception);
            } else {
                intent.putExtra("error_code", RhapsodyActivity.getErrorCode(result));
            }

            broadcastManager.sendBroadcast(intent);
        }

        // Called on both the success and failure paths, after the broadcast has been sent.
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
