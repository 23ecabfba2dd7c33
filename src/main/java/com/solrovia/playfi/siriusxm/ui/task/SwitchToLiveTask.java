/*
 * Retunes the current SiriusXM metadata as a channel in the current zone, off the main thread.
 * doBackgroundTask returns either the play result or the caught SiriusXmException. On success,
 * onPostExecute sends an activity broadcast; otherwise it hands the result to
 * ChannelActionTask.showResult with no target screen. In either case the listener is told the live
 * switch has ended.
 */
package com.solrovia.playfi.siriusxm.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmException;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.sdk.siriusxm.TrackInfo;
import com.solrovia.playfi.siriusxm.ui.actions.ChannelActionTask;
import com.solrovia.playfi.siriusxm.ui.actions.ChannelListener;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Leaves the pause buffer: tunes the current channel again at its live point and tells the
 * now-playing screen ("on_live_playback_started").
 */
public class SwitchToLiveTask extends BackgroundTask<Void, Void, Object> {

    private final Activity activity;
    private final ChannelListener listener;

    public SwitchToLiveTask(Activity activity, ChannelListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected Object doBackgroundTask(Void... params) {
        try {
            // The current metadata is cast to TrackInfo, so this task expects the current item to
            // be a channel.
            return SxmManager.getInstance().playChannel((TrackInfo) SxmManager.getInstance().getCurrentMetadata(),
                    ApplicationSingleton.getInstance().getCurrentZone());
        } catch (SiriusXmException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Only NO_ERROR counts as success. A returned exception or any other player result goes to
        // showResult.
        if (result == PlayerResult.NO_ERROR) {
            // Sent through the activity's sendBroadcast rather than the local broadcast manager
            // used for failures.
            activity.sendBroadcast(new Intent("on_live_playback_started"));
        } else {
            ChannelActionTask.showResult(result, null, LocalBroadcastManager.getInstance(activity));
        }
        // Called on success as well as failure, so the listener's live-switch state is reset
        // either way.
        listener.onLiveSwitchCancelled();
    }
}
