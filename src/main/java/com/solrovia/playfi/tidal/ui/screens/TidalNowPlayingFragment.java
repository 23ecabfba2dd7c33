/*
 * Adapts the shared Now Playing screen to TIDAL: its theme, title, media type, and a control row
 * of previous, play/pause and next. The options menu adds a queue item, and choosing it sends a
 * local broadcast so the host opens the queue. The next button asks the TIDAL client for the
 * queue's next track in the background through MediaActions.run, so errors become toasts and only
 * a success refreshes the display.
 */
package com.solrovia.playfi.tidal.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.solrovia.playfi.sdk.player.PlayerTypes;
import com.solrovia.playfi.sdk.tidal.TidalApiClient;
import com.solrovia.playfi.tidal.ui.actions.MediaActions;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;

/**
 * Now Playing of TIDAL: the queue's current track, with previous, play/pause and next (the next
 * track of the queue), and the queue in the menu.
 */
public class TidalNowPlayingFragment extends com.solrovia.playfi.widget.AbsNowPlayingFragment {

    @Override
    protected void setUpFragment(Bundle savedInstanceState) {
        // Without this, the fragment's onCreateOptionsMenu is never called and the queue item does
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.generic_queue_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_queue) {
            getBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.tidal.queue_fragment"));
            // Returning true marks the item as handled, so it does not go on to the base class.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Now_Playing);
    }

    @Override
    protected PlayerTypes.MediaType getPlayerType() {
        return PlayerTypes.MediaType.TIDAL_MEDIA;
    }

    @Override
    protected ArrayList<ControlButton> getControlButtons() {
        ArrayList<ControlButton> buttons = new ArrayList<>();
        buttons.add(ControlButton.PREVIOUS_TRACK);
        buttons.add(ControlButton.PLAY_PAUSE);
        buttons.add(ControlButton.NEXT_TRACK);
        return buttons;
    }

    @Override
    protected void onNextTrackClicked(View view) {
        // A new MediaActions is built on each click, with the activity as its context;
        // refreshDisplay runs only when playNext threw no TidalException.
        new MediaActions(getActivity()).run(() -> TidalApiClient.getInstance().playNext(), result -> refreshDisplay());
    }
}
