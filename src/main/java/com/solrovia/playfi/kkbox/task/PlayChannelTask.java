/*
 * Starts playback of a KKBOX song or station in the current zone and reports the outcome by local
 * broadcasts: a loading broadcast before the work, then either the Now Playing broadcast or a
 * failure broadcast. The failure carries a notice key chosen by whether a song or a station was
 * asked for. The listener hears that the task is over before the result broadcast goes out, so a
 * screen can accept a new play request. The track field is written in doInBackground and read in
 * onPostExecute, so both must run on the same instance.
 */
package com.solrovia.playfi.kkbox.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.kkbox.Channel;
import com.solrovia.playfi.sdk.kkbox.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.Modes;
import com.solrovia.playfi.sdk.kkbox.PlayFiSdk;
import com.solrovia.playfi.sdk.kkbox.ResultCode;
import com.solrovia.playfi.sdk.kkbox.Song;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.widget.BackgroundTask;

import java.io.Serializable;

/**
 * Plays a {@link Channel} (its songs, CHANNEL_MODE) or a {@link Song} of the songs set in the SDK (SONG_MODE) in the
 * current zone. The KKBOX screen shows the loading screen meanwhile, then Now Playing, or the failure notice.
 */
public class PlayChannelTask extends BackgroundTask<Serializable, Void, ResultCode> {

    private final LocalBroadcastManager broadcastManager;
    private final FavoriteClickListener listener;
    /**
     * Set from the parameter's type in doInBackground; onPostExecute reads it to pick the failure
     * notice key.
     */
    private boolean track;

    public PlayChannelTask(LocalBroadcastManager broadcastManager, FavoriteClickListener listener) {
        this.broadcastManager = broadcastManager;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // The KKBOX screen switches to the loading screen before any SDK work starts.
        broadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.kkbox.now_playing_loading_fragment"));
    }

    @Override
    protected ResultCode doInBackground(Serializable... params) {
        PlayFiSdk sdk = PlayFiSdk.getInstance();
        ZoneType zone = ApplicationSingleton.getInstance().getCurrentZone();
        // params[0] must be a Song or a Channel: anything that is not a Song reaches the Channel
        // cast below.
        track = params[0] instanceof Song;
        try {
            if (track) {
                sdk.play(((Song) params[0]).getContentId(), Modes.Mode.SONG_MODE, zone);
                // A song clears the SDK's current channel, so Now Playing titles it with the KKBOX
                // string rather than an earlier station's name.
                sdk.setChannel(null);
            } else {
                sdk.play(((Channel) params[0]).getId(), Modes.Mode.CHANNEL_MODE, zone);
                sdk.setChannel((Channel) params[0]);
            }
            return ResultCode.SUCCESS;
        } catch (KKBoxException e) {
            // When play throws, setChannel is skipped, so the SDK keeps its earlier channel; the
            // exception's code becomes the result.
            return e.getErrorCode();
        }
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        // Runs first on both outcomes, so the screen's reference to its running task is cleared
        // whether play worked or not.
        listener.onPlayTaskFinished();
        Intent intent;
        if (result == ResultCode.SUCCESS) {
            intent = new Intent("com.solrovia.playfi.kkbox.now_playing_fragment");
            intent.putExtra("cancellable", true);
        } else {
            intent = new Intent("com.solrovia.playfi.kkbox.now_playing_failure");
            // A failed Song sends the track_failure key and a failed Channel sends
            // channel_failure; the SDK's own error code is not passed on.
            intent.putExtra("error_code", track ? "com.solrovia.playfi.kkbox.notice.track_failure"
                    : "com.solrovia.playfi.kkbox.notice.channel_failure");
        }
        broadcastManager.sendBroadcast(intent);
    }
}
