/*
 * Editable play-queue list of the Deezer content now playing, built on AbsTracksFragment in queue
 * mode. Its tracks come from DeezerManager's current track data set in two ways: through
 * loadTracks, and through a broadcast receiver that replaces the list whenever the manager
 * announces a reloaded queue. The receiver is registered in createView and unregistered in
 * onDestroyView, so the two must stay paired each time the view is re-created.
 */
package com.solrovia.playfi.deezer.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.deezer.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.TrackDataSet2;
import com.solrovia.pr5utility.R;

/**
 * A {@link AbsTracksFragment} subclass. Displays the Queue of the currently playing Deezer content.
 */

public class DeezerNowPlayingQueueFragment extends AbsTracksFragment {

    /**
     * Receiver for the queue-loaded broadcast; a new instance is made for each created view.
     */
    private BroadcastReceiver tracksLoadedReceiver;

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View v = super.createView(context, container, savedInstanceState);

        // This filter receives the Intents that indicate the tracks have been updated
        IntentFilter tracksLoadedFilter = new IntentFilter();
        tracksLoadedFilter.addAction("com.solrovia.playfi.sdk.deezer.now_playing_queue_tracks_loaded");
        tracksLoadedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.solrovia.playfi.sdk.deezer.now_playing_queue_tracks_loaded")) {
                    // Replaces trackResults with the manager's current set and rebuilds the rows
                    // from it, so the list shows the same queue the manager holds.
                    trackResults = null;
                    trackResults = deezerManager.getTrackDataSet();
                    setItems(toItemList(trackResults));
                }
            }
        };
        // Registered on the application context, so it outlives the view unless onDestroyView
        // unregisters it.
        getAppContext().registerReceiver(tracksLoadedReceiver, tracksLoadedFilter);
        return v;
    }

    @Override
    protected int getTheme2() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected int getOptionsMenuId() {
        return R.menu.deezer_track_menu;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Tidal_Play_Queue);
    }

    @Override
    protected boolean isEditable() {
        return true;
    }

    @Override
    protected boolean isQueueMode() {
        return true;
    }

    @Override
    protected ListType getListType() {
        return ListType.TYPE_NORMAL;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.deezer.now_playing_queue_tracks_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.deezer.now_playing_queue_tracks_fail";
    }

    @Override
    protected String getFragmentName() {
        return "DeezerNowPlayingQueueFragment";
    }

    @Override
    public TrackDataSet2 loadTracks(DeezerManager deezerManager, int limit, Object extra) {
        // Ignores limit, extra and the passed manager, and returns the field manager's whole
        // current set, so the queue is not paged here.
        return this.deezerManager.getTrackDataSet();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base teardown; Android throws IllegalArgumentException for a
        // receiver that was never registered, so this relies on createView having run.
        getAppContext().unregisterReceiver(tracksLoadedReceiver);
        super.onDestroyView();
    }
}
