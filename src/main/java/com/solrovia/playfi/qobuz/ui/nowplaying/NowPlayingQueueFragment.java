/*
 * Shows the current Qobuz play queue as a track list, reusing the shared tracks fragment and
 * supplying its actions, title, header flag, item type and context menu. getTracks ignores its
 * offset, page size and items arguments and returns the manager's whole queue set. A local
 * receiver registered in createView clears the cached set and reloads when the queue's tracks
 * finish downloading, and onDestroyView unregisters it before the base teardown.
 */
package com.solrovia.playfi.qobuz.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.TrackDataSet;
import com.solrovia.pr5utility.R;

public class NowPlayingQueueFragment extends AbsTracksFragment {
    private BroadcastReceiver queueReceiver;

    @Override
    protected View createView(Context context, ViewGroup parentContainer, final Bundle savedInstanceState) {
        View view = super.createView(context, parentContainer, savedInstanceState);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.sdk.qobuz.now_playing_queue_tracks_downloaded");
        queueReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                if (intent.getAction().equals("com.solrovia.playfi.sdk.qobuz.now_playing_queue_tracks_downloaded")) {
                    // The cached set is cleared before reload so the refresh does not start
                    // from the previous queue.
                    trackDataSet = null;
                    reload();
                }
            }
        };
        // Paired with the unregister in onDestroyView, which must run before a later createView
        // stores a new receiver in the same field.
        getLocalBroadcastManager().registerReceiver(queueReceiver, filter);

        return view;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.now_playing_queue_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qobuz.now_playing_queue_failure";
    }

    @Override
    protected String getFragmentName() {
        return "NowPlayingQueueFragment";
    }

    @Override
    protected TrackSource getTrackSource() {
        return TrackSource.QUEUE;
    }

    @Override
    public TrackDataSet getTracks(QobuzManager qobuzPlayer, int offset, int pageSize, Object items) {
        // Paging arguments are ignored, so every page request returns the same full queue set.
        return qobuzPlayer.getQueueTracks();
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Play_Queue);
    }

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }

    @Override
    protected ItemType getItemType() {
        return ItemType.TYPE_NOW_PLAYING;
    }

    @Override
    protected int getContextMenuResId() {
        return R.menu.qobuz_now_playing_queue_track_menu;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the base teardown so no reload is triggered for a destroyed view.
        getLocalBroadcastManager().unregisterReceiver(queueReceiver);
        super.onDestroyView();
    }
}
