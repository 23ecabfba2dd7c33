/*
 * Plays an on-demand episode in the current zone as a BackgroundTask. onPreExecute2 first
 * broadcasts the loading-screen action locally. doBackgroundTask then calls playTrack with the
 * episode and the zone and returns either the play result or the caught SiriusXmException as a
 * plain Object. onPostExecute passes that object to ChannelActionTask.showResult along with the
 * episode now-playing action, then tells the listener the task ended.
 */
package com.solrovia.playfi.siriusxm.ui.playback;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmException;
import com.solrovia.playfi.sdk.siriusxm.SxmManager;
import com.solrovia.playfi.siriusxm.channels.NowPlayingEpisode;
import com.solrovia.playfi.siriusxm.ui.actions.ChannelActionTask;
import com.solrovia.playfi.siriusxm.ui.actions.ChannelListener;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Plays an on-demand episode in the current zone: shows the loading screen, then the episode
 * now-playing screen, or the failure (an expired episode among them).
 */
public class PlayEpisodeTask extends BackgroundTask<Void, Void, Object> {

    private final NowPlayingEpisode episode;
    private final LocalBroadcastManager broadcastManager;
    private final ChannelListener listener;

    public PlayEpisodeTask(NowPlayingEpisode episode, LocalBroadcastManager broadcastManager, ChannelListener listener) {
        this.episode = episode;
        this.broadcastManager = broadcastManager;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute2() {
        broadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.siriusxm.now_playing_loading_fragment"));
    }

    @Override
    protected Object doBackgroundTask(Void... params) {
        try {
            // The zone is looked up when the task runs on the background thread, not when the task
            // is constructed.
            return SxmManager.getInstance().playTrack(episode.getEpisode(), ApplicationSingleton.getInstance().getCurrentZone());
        } catch (SiriusXmException e) {
            // The exception is returned rather than thrown, so the outcome reaches onPostExecute,
            // where showResult tells success from failure.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        ChannelActionTask.showResult(result, "com.solrovia.playfi.siriusxm.now_playing_episode_fragment", broadcastManager);
        // Runs after showResult whatever the result, so the listener hears of both success and
        // failure.
        listener.onPlayTaskFinished();
    }
}
