/*
 * Fills the shared Now Playing screen with the DLNA theme, title and four controls. The only
 * handler defined here is for stop, which ends DLNA playback and redraws.
 */
package com.solrovia.playfi.dlna.ui;

import android.view.View;

import com.solrovia.playfi.sdk.dlna.DlnaManager;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Now Playing of a DLNA track: previous, play/pause, next and stop act on the DLNA play queue.
 */
public class DlnaNowPlayingFragment extends AbsNowPlayingFragment {

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Dlna;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Dlna);
    }

    @Override
    protected ArrayList<ControlButton> getPlaybackControls() {
        // The list order is the order handed to the base class: previous, play/pause, next, stop.
        return new ArrayList<>(Arrays.asList(ControlButton.PREVIOUS_TRACK, ControlButton.PLAY_PAUSE,
                ControlButton.NEXT_TRACK, ControlButton.PLAY_STOP));
    }

    @Override
    protected void onStopClicked(View view) {
        DlnaManager.getInstance().stopPlayback();
        // Redrawn right after stopping so the screen reflects the new state.
        refreshDisplay();
    }
}
