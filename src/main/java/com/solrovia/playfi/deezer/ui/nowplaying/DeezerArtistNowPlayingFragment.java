/*
 * Now-playing screen for a Deezer artist flow: its title is the artist name, it offers only
 * play/pause and next, it hides progress and it inflates no queue menu.
 */
package com.solrovia.playfi.deezer.ui.nowplaying;

import android.os.Bundle;

import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;

import java.util.ArrayList;

/**
 * A {@link AbsNowPlayingFragment} subclass. Contains Playback Controls for Deezer Artists.
 */

public class DeezerArtistNowPlayingFragment extends AbsDeezerNowPlayingFragment {

    private String artistName;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);

        // Read once at creation, so the title keeps the artist that was current then; the manager
        // must have a current artist at this point.
        artistName = DeezerManager.getInstance().getCurrentArtist().getArtistName();
    }

    @Override
    protected boolean supportsProgress() {
        return false;
    }

    @Override
    protected CharSequence getNowPlayingTitle() {
        return artistName;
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
        // -1 makes the base class skip menu inflation, so no queue action appears.
        return -1;
    }

    @Override
    protected PlayerTypes.MediaType getMediaType() {
        return PlayerTypes.MediaType.DEEZER_ARTIST;
    }

}
