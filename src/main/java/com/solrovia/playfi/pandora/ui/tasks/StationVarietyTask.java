/*
 * Takes one item of music as the task argument and asks Pandora to add its token to the station
 * whose token the listener returns when the task runs. The outcome travels as an ErrorCode:
 * SUCCESS when addMusic returns, otherwise the code of the thrown exception. On success the
 * station cache is invalidated, a toast is shown and add_variety_success is broadcast; on failure
 * the toast shows the message mapped to the code's value.
 */
package com.solrovia.playfi.pandora.ui.tasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.StationCacheManager;
import com.solrovia.playfi.sdk.pandora.ErrorCode;
import com.solrovia.playfi.sdk.pandora.PandoraException;
import com.solrovia.playfi.sdk.pandora.PandoraManager;
import com.solrovia.playfi.sdk.pandora.PandoraStation;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * Adds the chosen music (an artist or a song) to the station that the listener adds variety to, tells the user so
 * and broadcasts the success.
 */
public class StationVarietyTask extends BackgroundTask<PandoraStation, Void, ErrorCode> {

    private final Context context;
    private final LocalBroadcastManager broadcastManager;
    private final StationActionListener listener;

    public StationVarietyTask(Context context, LocalBroadcastManager broadcastManager, StationActionListener listener) {
        this.context = context;
        this.broadcastManager = broadcastManager;
        this.listener = listener;
    }

    @Override
    protected ErrorCode runInBackground(PandoraStation... music) {
        try {
            // Only the first argument is used, so the task must be started with at least one.
            PandoraManager.getInstance().addMusic(listener.getVarietyStationToken(), music[0].getToken());
            return ErrorCode.SUCCESS;
        } catch (PandoraException e) {
            return e.getErrorCode();
        }
    }

    @Override
    protected void onTaskComplete(ErrorCode result) {
        if (result == ErrorCode.SUCCESS) {
            StationCacheManager.getInstance().invalidate();
            Toast.makeText(context, R.string.Pandora_Variety_Added, Toast.LENGTH_SHORT).show();
            broadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.pandora.add_variety_success"));
        } else {
            Toast.makeText(context, PandoraErrorMessages.messages.get(result.getValue()), Toast.LENGTH_SHORT).show();
        }
        // The listener is told with null in both cases, since there is no player result to show.
        listener.hasChangedVisibleItems(null);
    }
}
