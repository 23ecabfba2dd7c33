/*
 * Drives the Now Playing screen for the phone's local queue on top of the shared now-playing base.
 * The base asks it for the theme, title, media type, buttons and seek bar, and calls its click
 * hooks. Shuffle and repeat are held by the local media facade and are always written back
 * together, after which the controls are redrawn from the facade's state. The queue menu item asks
 * for the queue screen by local broadcast rather than opening it itself.
 */
package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import com.solrovia.playfi.sdk.local.LocalMediaFacade;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * Now Playing of the phone's music: the track playing from the local queue, with repeat, previous,
 * play/pause, next and shuffle, a seek bar and the queue in the menu.
 */
public class NowPlayingFragment extends AbsNowPlayingFragment {
    private final LocalMediaFacade library = LocalMediaFacade.getInstance();

    @Override
    protected void setUpFragment(Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked, so
        // the queue item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The queue item is inflated before the base adds its own items.
        inflater.inflate(R.menu.generic_queue_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_queue) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_queue_fragment");
            // The broadcast goes out through the base's broadcast manager. Returning true marks
            // the tap as handled, so the base never sees it.
            getBroadcastManager().sendBroadcast(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Now_Playing);
    }

    @Override
    protected PlayerTypes.MediaType getPlayerType() {
        return PlayerTypes.MediaType.LOCAL_MEDIA;
    }

    @Override
    protected ArrayList<ControlButton> getControlButtons() {
        // The base receives the buttons in this order: repeat, previous, play/pause, next,
        // shuffle.
        ArrayList<ControlButton> controlButtons = new ArrayList<>();
        controlButtons.add(ControlButton.REPEAT);
        controlButtons.add(ControlButton.PREVIOUS_TRACK);
        controlButtons.add(ControlButton.PLAY_PAUSE);
        controlButtons.add(ControlButton.NEXT_TRACK);
        controlButtons.add(ControlButton.SHUFFLE);
        return controlButtons;
    }

    @Override
    protected boolean hasSeekBar() {
        return true;
    }

    @Override
    protected boolean isShuffleOn() {
        return library.isShuffling();
    }

    @Override
    protected void updateControlButton(ControlButton button, View view) {
        super.updateControlButton(button, view);
        if (button == ControlButton.REPEAT) {
            // The base draws the button first. The selected state is then set from the facade, so
            // the repeat button shows the current mode after each updatePlayControls.
            view.setSelected(library.isRepeating());
        }
    }

    @Override
    protected void onShuffleClicked(View view) {
        // setModes takes both flags, so the other flag is passed back unchanged. The controls are
        // redrawn afterwards to show the new mode.
        library.setModes(!library.isShuffling(), library.isRepeating());
        updatePlayControls();
    }

    @Override
    protected void onRepeatClicked(View view) {
        library.setModes(library.isShuffling(), !library.isRepeating());
        updatePlayControls();
    }

    /**
     * Back to the track before the current one in the queue, over files that can't be played, as Next goes over them
     * (the current one starts again when none is before it).
     */
    @Override
    protected void onPreviousButtonClicked(View view) {
        // Finds the playing track as the first index whose pair has true as its second value,
        // which is how the queue screen reads it too. With no track marked, current ends at the
        // queue length. Example: in a queue of 5 playing index 3, index 2 is tried first, and if
        // it fails, index 1. When index 0 is playing, previous is -1, so track 0 starts again.
        int current = 0;
        while (current < library.getQueueLength() && !library.getTrackAt(current, getZoneType()).second) {
            current++;
        }
        int previous = current - 1;
        while (previous >= 0 && library.playTrackAt(previous, getZoneType()) != PlayerTypes.PlayerResult.NO_ERROR) {
            previous--;
        }
        if (previous < 0) {
            library.playTrackAt(current, getZoneType());
        }
    }

    @Override
    protected boolean onSeekStop(SeekBar seekBar) {
        // The seek bar's progress is the position passed to the player for this zone, and the
        // boolean result goes back to the base.
        return PlayerManager.getInstance().seekTo(getZoneType(), seekBar.getProgress());
    }
}
