/*
 * Plays a list of Deezer tracks in the current zone on a background thread, starting at the
 * position passed to execute. It then broadcasts app-wide either the Now Playing action or the
 * failure action, and calls the listener. With shuffle on, the chosen track moves to the front and
 * the rest are shuffled, so playback still begins with it.
 */
package com.solrovia.playfi.deezer.tasks;

import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.deezer.ui.listeners.TrackListener;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.Track;
import com.solrovia.playfi.sdk.player.PlayerTypes.PlayerResult;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a list of tracks in the current zone from the given position; shuffled, the tracks after that one come in a
 * random order. Then it opens Now Playing, or reports the failure (now_playing_failure), and tells the screen.
 */
public class PlayTrackTask extends BackgroundTask<Integer, Void, PlayerResult> {

    private final List<Track> tracks;
    private final Context context;
    private final TrackListener listener;
    private final boolean shuffle;

    public PlayTrackTask(List<Track> tracks, Context context, TrackListener listener, boolean shuffle) {
        // A copy, so reordering for shuffle leaves the caller's list as it was.
        this.tracks = new ArrayList<>(tracks);
        this.context = context;
        this.listener = listener;
        this.shuffle = shuffle;
    }

    @Override
    protected PlayerResult doInBackground(Integer... position) {
        // execute must be given the start position as its first argument.
        int index = position[0];
        if (shuffle) {
            // For example, [A, B, C, D] with position 2 becomes [C, B, A, D]; then B, A and D are
            // shuffled and playback starts at index 0, on C.
            Collections.swap(tracks, 0, index);
            Collections.shuffle(tracks.subList(1, tracks.size()));
            index = 0;
        }
        return DeezerManager.getInstance().playTracks(tracks, index, ApplicationSingleton.getInstance().getCurrentZone(), true);
    }

    @Override
    protected void onPostExecute(PlayerResult result) {
        if (result == PlayerResult.NO_ERROR) {
            context.sendBroadcast(new Intent("com.solrovia.playfi.deezer.now_playing_tracks_fragment"));
        } else {
            Intent failure = new Intent("com.solrovia.playfi.deezer.now_playing_failure");
            // Every failing PlayerResult is reported as PLAYFI_DEEZER_PLAYBACK_FAILED.
            failure.putExtra("error_code_enum", new DeezerException(DeezerErrorCode.PLAYFI_DEEZER_PLAYBACK_FAILED));
            context.sendBroadcast(failure);
        }
        listener.onPlayTaskFinished();
    }
}
