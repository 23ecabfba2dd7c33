package com.solrovia.playfi.rhapsody.loader;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fetches up to 50 tracks from a playlist or album and adds them to the queue.
 *
 */
public class RhapsodyContainerTracksTask extends BackgroundTask<Void, Void, PlayerTypes.PlayerResult> {

    private final RhapsodyService rhapsodyApi;
    private final ApplicationSingleton appSettings;
    private final String containerId;
    private final LocalBroadcastManager broadcastManager;
    private final LoadCompleteListener listener;
    private final ContainerType containerType;

    private RhapsodyException exception;

    public enum ContainerType {
        PLAYLIST,
        ALBUM
    }

    /**
     * A task to fetch the tracks of a playlist or album, and start playing them.
     *
     * @param containerId The id of the playlist or album.
     * @param broadcastManager The broadcastManager to send intents to such as now playing.
     * @param containerType The type of container to get the tracks from
     * @param listener A listener to be notified once the load is completed.
     */
    public RhapsodyContainerTracksTask(String containerId, LocalBroadcastManager broadcastManager, LoadCompleteListener listener, ContainerType containerType) {
        rhapsodyApi = RhapsodyService.getInstance();
        appSettings = ApplicationSingleton.getInstance();
        this.containerId = containerId;
        this.broadcastManager = broadcastManager;
        this.listener = listener;
        this.containerType = containerType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shows the loading screen before the background work starts, so the user sees progress
        // during the fetch.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.rhapsody.now_playing_loading_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected PlayerTypes.PlayerResult doInBackground(@Nullable Void... params) {
        try {
            RhapsodyTrackResultSet tracks;
            if (containerType == ContainerType.PLAYLIST) {
                // Only the first 50 tracks from offset 0 are fetched. Longer playlists or albums
                // are cut off.
                tracks = rhapsodyApi.getPlaylistTracks(containerId, 0, 50);
            } else {
                tracks = rhapsodyApi.getAlbumTracks(containerId, 0, 50);
            }

            // A null set or null track array falls through with no exception. The failure
            // broadcast then carries the code mapped from ERROR_IN_CHECKTYPE.
            if (tracks != null && tracks.getTracks() != null) {
                // Shuffle is turned off, and playTracks also gets false, so playback always starts
                // in order at the first track.
                rhapsodyApi.setShuffleMode(false);
                return rhapsodyApi.playTracks(new ArrayList<>(Arrays.asList(tracks.getTracks())), 0, appSettings.getCurrentZone(), false);
            }
        } catch (RhapsodyException e) {
            e.printStackTrace();
            exception = e;
        }

        // Also reached after an exception, which onPostExecute prefers over this code.
        return PlayerTypes.PlayerResult.ERROR_IN_CHECKTYPE;
    }

    @Override
    protected void onPostExecute(PlayerTypes.PlayerResult result) {
        super.onPostExecute(result);
        if (result == PlayerTypes.PlayerResult.NO_ERROR) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.rhapsody.now_playing_fragment");
            // The queue is never popped after a container starts.
            intent.putExtra("pop_now_playing_queue_now_playing_fragment", false);
            broadcastManager.sendBroadcast(intent);
        } else {
            // Notify about the failure.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.rhapsody.now_playing_failure");

            // When both are available, the exception wins over the result code, so receivers must
            // check both extras.
            if(exception != null) {
                intent.putExtra("error_code_enum", exception);
            } else {
                intent.putExtra("error_code", RhapsodyActivity.getErrorCode(result));
            }

            broadcastManager.sendBroadcast(intent);
        }

        // Runs after either broadcast, so listeners cannot tell success from failure.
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
