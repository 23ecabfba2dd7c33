/*
 * Full now-playing screen for Deezer tracks, with repeat, previous, play/pause, next and shuffle
 * plus a progress bar. Shuffle, stop and the playback controller go through the shared
 * DeezerManager, and the manager's state is changed before the base handlers run. When the zone
 * has no previous or next item, play/pause starts a PlayTrackTask over the manager's track data
 * set and registers this fragment for player and playback events. Logout removes those
 * registrations, broadcasts the logout and opens the manager's logout URL in a browser.
 */
package com.solrovia.playfi.deezer.ui.nowplaying;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.ListenerRegistry;
import com.solrovia.playfi.PlaybackUtils;
import com.solrovia.playfi.deezer.tasks.PlayTrackTask;
import com.solrovia.playfi.deezer.ui.listeners.ArtistListener;
import com.solrovia.playfi.sdk.controller.PlaybackController;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.player.PlaybackListener;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * A {@link AbsNowPlayingFragment} subclass. Contains Playback Controls for Deezer Tracks.
 */

public class DeezerTrackNowPlayingFragment extends AbsDeezerNowPlayingFragment implements ArtistListener {

    /**
     * Start task now running; while it is non-null no other is started, until onPlayTaskFinished
     * clears it.
     */
    private PlayTrackTask playTask;

    @Override
    protected PlayerTypes.MediaType getMediaType() {
        return PlayerTypes.MediaType.DEEZER_TRACK;
    }

    @Override
    protected boolean supportsProgress() {
        return true;
    }

    @Override
    protected CharSequence getNowPlayingTitle() {
        return getString(R.string.Now_Playing);
    }

    @Override
    protected ArrayList<ControlButton> getControlButtons() {
        ArrayList<ControlButton> buttons = new ArrayList<ControlButton>();
        buttons.add(ControlButton.REPEAT);
        buttons.add(ControlButton.PREVIOUS_TRACK);
        buttons.add(ControlButton.PLAY_PAUSE);
        buttons.add(ControlButton.NEXT_TRACK);
        buttons.add(ControlButton.SHUFFLE);
        return buttons;
    }

    @Override
    protected boolean isShuffleOn() {
        return this.deezerManager.isShuffle();
    }

    @Override
    protected PlaybackController getPlaybackController() {
        return this.deezerManager.getController();
    }

    @Override
    protected void onShuffleClicked(View v) {
        // Toggle the manager's state before the default handling
        this.deezerManager.setShuffle(!deezerManager.isShuffle());

        super.onShuffleClicked(v);
    }

    @Override
    protected void onStopClicked(View v) {
        this.deezerManager.stop();

        super.onStopClicked(v);
    }

    @Override
    public void onPlayTaskFinished() {
        playTask = null;
    }

    @Override
    protected void onPlayPauseButtonClicked(View v) {
        // With a previous or next item in the zone, the base handler toggles play and pause;
        // otherwise playback of the data set is started here.
        if (PlaybackUtils.hasPreviousItem(getZoneType()) || PlaybackUtils.hasNextItem(getZoneType())) {
            super.onPlayPauseButtonClicked(v);
        }
        else {
            // A tap while a task is still running is ignored.
            if (playTask == null) {
                // Only when a track data set is available
                if (deezerManager.getTrackDataSet() != null) {
                    // The task gets the data set's tracks, this fragment and the manager's current
                    // shuffle flag, and it runs with a single argument of 0.
                    playTask = new PlayTrackTask(deezerManager.getTrackDataSet().getTracks(), getAppContext(), this, this.deezerManager.isShuffle());
                    playTask.execute(new Integer[] { 0 });

                    // Registered only when a task was started; onLogoutClicked removes these
                    // registrations.
                    PlaybackUtils.registerPlayerListener((PlayerStateListener) this, getZoneType());
                    PlaybackUtils.registerPlaybackListener((PlaybackListener) this, getZoneType());
                }
            }
        }
    }

    @Override
    protected boolean isControlEnabled(ControlButton controlButton) {
        // Every control button stays enabled, including previous and next at either end of the
        // queue.
        return true;
    }

    @Override
    protected boolean isFreeAccount(){
        // Any login state other than 2 counts as free, which makes updateTrackInfo show the
        // premium prompt.
        return DeezerManager.getInstance().getLoginState() != 2;
    }

    @Override
    protected void onLogoutClicked(View v) {
        // Listeners are removed first, so this fragment stops getting the zone's callbacks before
        // the logout is broadcast.
        ListenerRegistry.unregister(this);
        PlaybackUtils.unregisterPlayerListener((PlayerStateListener) this, getZoneType());
        PlaybackUtils.unregisterPlaybackListener((PlaybackListener) this, getZoneType());
        PlaybackUtils.unregisterPlayerStateListener((PlayerStateListener) this, getZoneType());

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.log_out");
        getAppContext().sendBroadcast(intent);

        // Opens the manager's logout URL in a browser from the hosting activity.
        ApplicationSingleton.getInstance().openBrowser(getActivity(), Uri.parse(deezerManager.getLogoutUrl()));
    }
}
