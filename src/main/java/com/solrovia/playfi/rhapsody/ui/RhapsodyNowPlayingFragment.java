/*
 * Fits the shared Now Playing screen to Rhapsody in one of two modes: station mode when the
 * station_name argument is present, track mode otherwise. That one check, repeated in each hook,
 * picks the title, the media type, the control buttons and whether an options menu exists. The one
 * item the menu handles adds the service's current station to the library.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solrovia.playfi.sdk.player.PlayerTypes.MediaType;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Now Playing of a Rhapsody track, or of a station (the extra station_name names it): the track's
 * art, title, artist and album, and the controls. A station skips forward only, and its menu adds
 * it to the library.
 */
public class RhapsodyNowPlayingFragment extends AbsNowPlayingFragment {

    /**
     * Missing arguments or a missing station name both mean track mode.
     */
    private boolean isStation() {
        return getArguments() != null && getArguments().getString("com.solrovia.playfi.rhapsody.extra.station_name") != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is requested only for a station, so onCreateOptionsMenu is not reached
        // in track mode. The arguments must be set before onCreate for this to see them.
        setHasOptionsMenu(isStation());
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected CharSequence getTitle() {
        // A station titles the screen with its name, for example "Jazz Radio" in place of "Now
        // Playing".
        return isStation() ? getArguments().getString("com.solrovia.playfi.rhapsody.extra.station_name") : getString(R.string.Now_Playing);
    }

    @Override
    protected MediaType getMediaSourceType() {
        return isStation() ? MediaType.RHAPSODY_RADIO : MediaType.RHAPSODY_TRACK;
    }

    @Override
    protected ArrayList<ControlButton> getPlaybackControls() {
        // A station gets only play/pause and next; a track also gets previous and shuffle. The
        // fixed-size list from Arrays.asList is copied because the method must return a
        // java.util.ArrayList.
        return new ArrayList<>(isStation() ? Arrays.asList(ControlButton.PLAY_PAUSE, ControlButton.NEXT_TRACK)
                : Arrays.asList(ControlButton.PREVIOUS_TRACK, ControlButton.PLAY_PAUSE, ControlButton.NEXT_TRACK, ControlButton.SHUFFLE));
    }

    @Override
    protected boolean isShuffleEnabled() {
        // The shuffle state is read from the service singleton, so it reflects playback, not this
        // screen.
        return RhapsodyService.getInstance().isShuffle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.rhapsody_radio_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The station is taken from the service when the item is tapped, not from the arguments,
        // so it is the one playing now. It is null when nothing is.
        RhapsodyStation station = RhapsodyService.getInstance().getCurrentStation();
        // Other items, or a tap with no current station, go to the base class.
        if (item.getItemId() == R.id.addToLibrary && station != null) {
            RhapsodyUiManager.getInstance().getLibraryActionController(getActivity())
                    .addStationToLibrary(station.getId(), station.getName(), item, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
