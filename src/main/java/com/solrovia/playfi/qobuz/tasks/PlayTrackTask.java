package com.solrovia.playfi.qobuz.tasks;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qobuz.ui.callbacks.LoadingListener;
import com.solrovia.playfi.sdk.controller.ControllerEnums;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.Track;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.List;

/**
 * Starts Qobuz playback in the current zone off the main thread: the given tracks as a new play
 * queue from the given position, or, for the play queue itself, the queue from that position.
 * Then it opens Now Playing, or tells that the track can't be played.
 */
public class PlayTrackTask extends BackgroundTask<Integer, Void, PlayerTypes.PlayerResult> {

    private final List<Track> tracks;
    private final Context context;
    private final LoadingListener listener;
    private final boolean shuffle;
    private final boolean isQueue;

    public PlayTrackTask(List<Track> tracks, Context context, LoadingListener listener, boolean shuffle, boolean isQueue) {
        this.tracks = tracks;
        this.context = context;
        this.listener = listener;
        this.shuffle = shuffle;
        this.isQueue = isQueue;
    }

    /**
     * The play queue starts only in a zone that is not playing, so what plays there stops first.
     */
    @Override
    protected PlayerTypes.PlayerResult doInBackground(Integer... positions) {
        QobuzManager manager = QobuzManager.getInstance();
        ControllerEnums.ZoneType zone = ApplicationSingleton.getInstance().getCurrentZone();
        int position = positions.length > 0 ? positions[0] : 0;
        PlayerManager.getInstance().stop(zone);
        return isQueue ? manager.playTrackAt(position, zone) : manager.playTracks(tracks, position, shuffle, zone);
    }

    @Override
    protected void onPostExecute(PlayerTypes.PlayerResult result) {
        if (result == PlayerTypes.PlayerResult.NO_ERROR) {
            context.sendBroadcast(new Intent("com.solrovia.playfi.qobuz.now_playing_fragment"));
        } else {
            Toast.makeText(context, context.getString(R.string.Qobuz_Play_Failed, result), Toast.LENGTH_SHORT).show();
        }
        listener.onLoadingChanged(false);
    }
}
