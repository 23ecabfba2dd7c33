/*
 * Fits the shared Now Playing screen to KKBOX: the KKBOX theme, a title taken from the SDK's
 * current channel, a seek bar, and next and previous buttons whose inherited handlers run inside a
 * background task. PlayChannelTask sets that channel for a station and clears it for a song, so a
 * song's title falls back to the KKBOX string.
 */
package com.solrovia.playfi.kkbox.ui.nowplaying;

import android.view.View;
import android.widget.SeekBar;

import com.solrovia.playfi.sdk.kkbox.Channel;
import com.solrovia.playfi.sdk.kkbox.PlayFiSdk;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

/**
 * KKBOX Now Playing: the song playing, play/pause, the song before and after (asked of the KKBOX servers, so off the
 * main thread) and the seek bar. The title is the station's name.
 */
public class NowPlayingFragment extends AbsNowPlayingFragment {

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected CharSequence getTitle() {
        Channel channel = PlayFiSdk.getInstance().getCurrentChannel();
        return channel != null ? channel.getName() : getString(R.string.KKBOX);
    }

    @Override
    protected boolean supportsProgress() {
        return true;
    }

    @Override
    protected boolean onSeekStop(SeekBar seekBar) {
        // The seek bar's progress goes unchanged to seekTo as the position in this fragment's
        // zone, and seekTo's result is returned to the base class.
        return PlayerManager.getInstance().seekTo(getZoneType(), seekBar.getProgress());
    }

    @Override
    protected void onNextButtonClicked(final View view) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // NowPlayingFragment.super reaches the base handler; calling onNextButtonClicked
                // here would start yet another task each time.
                NowPlayingFragment.super.onNextButtonClicked(view);
                return null;
            }
        }.execute();
    }

    @Override
    protected void onPreviousButtonClicked(final View view) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                NowPlayingFragment.super.onPreviousButtonClicked(view);
                // Same pattern as next: the base handler, not this override.
                return null;
            }
        }.execute();
    }
}
