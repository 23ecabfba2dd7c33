/*
 * Plays a fixed array of DLNA items in the current zone on a background thread, starting from an
 * index given to execute. It then reports on the main thread. NO_ERROR sends the Now Playing local
 * broadcast that DlnaMainActivity listens for. Any other result goes to the callback's failure
 * method with a content-fail intent.
 */
package com.solrovia.playfi.dlna.tasks;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.dlna.DlnaManager;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * Plays the given DLNA tracks in the current zone from the given index, off the main thread, and
 * opens Now Playing when the speaker took the track.
 */
public class PlayTrackTask extends BackgroundTask<Integer, Void, PlayerTypes.PlayerResult> {

    private final ItemId[] items;
    private final LocalBroadcastManager broadcastManager;
    private final AsyncTaskExecutorService.TaskCallback callback;
    private final boolean shuffle;

    public PlayTrackTask(ItemId[] items, LocalBroadcastManager broadcastManager, AsyncTaskExecutorService.TaskCallback callback, boolean shuffle) {
        this.items = items;
        this.broadcastManager = broadcastManager;
        this.callback = callback;
        this.shuffle = shuffle;
    }

    /**
     * Callers pass the start index as the first element; an empty array starts at 0.
     */
    public void startTask(Integer[] params) {
        execute(params);
    }

    @Override
    protected PlayerTypes.PlayerResult doInBackground(Integer... params) {
        // Elements after the first are ignored, e.g. {3, 7} starts at index 3.
        int startIndex = params.length > 0 ? params[0] : 0;
        // The zone is read when the task runs, not when it was constructed.
        return DlnaManager.getInstance().playItems(items, startIndex, ApplicationSingleton.getInstance().getCurrentZone());
    }

    @Override
    protected void onPostExecute(PlayerTypes.PlayerResult result) {
        if (result == PlayerTypes.PlayerResult.NO_ERROR) {
            // DlnaMainActivity registers for this action and shows Now Playing unless it is
            // already on top.
            broadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.dlna.now_playing_fragment"));
        } else {
            // null is passed as the first argument; the intent carries the failure action.
            callback.onIncrementalLoadFailure(null, new Intent("com.solrovia.playfi.dlna.content_fail"));
        }
    }
}
