/*
 * Now-playing screen for a Deezer user flow: its title is the current user's name, only play/pause
 * and next are offered, progress is hidden and no queue menu is inflated.
 */
package com.solrovia.playfi.deezer.ui.nowplaying;

import android.os.Bundle;

import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;

import java.util.ArrayList;

/**
 * A {@link AbsNowPlayingFragment} subclass. Contains Playback Controls for Deezer User Flow.
 */

public class DeezerUserNowPlayingFragment extends AbsDeezerNowPlayingFragment {

    private String userName;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);

        // getCurrentUser can throw DeezerException; the title then falls back to an empty string,
        // and creation still goes on.
        try {
            userName = DeezerManager.getInstance().getCurrentUser().getUserName();
        } catch (DeezerException e) {
            userName = "";
        }
    }

    @Override
    protected CharSequence getNowPlayingTitle() {
        return userName;
    }

    @Override
    protected boolean supportsProgress() {
        return false;
    }

    @Override
    protected ArrayList<ControlButton> getControlButtons() {
        ArrayList<ControlButton> buttons = new ArrayList<ControlButton>();
        buttons.add(ControlButton.PLAY_PAUSE);
        buttons.add(ControlButton.NEXT_TRACK);
        return buttons;
    }

    @Override
    protected int getMenuResId(){
        // -1 makes the base class skip menu inflation, so the queue action is absent.
        return -1;
    }

    @Override
    protected PlayerTypes.MediaType getMediaType() {
        return PlayerTypes.MediaType.DEEZER_USER;
    }

}
