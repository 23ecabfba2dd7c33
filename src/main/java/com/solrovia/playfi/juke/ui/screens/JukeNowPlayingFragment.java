/*
 * Adapts the shared now-playing screen to Juke, switching on whether JukeManager has a current
 * radio. In radio mode there is no options menu, the title is the radio's name and only play/pause
 * and next show. Otherwise the standard title and four controls show, along with a menu item that
 * broadcasts a request to open the playing track's context menu. isRadio is asked again each time,
 * never stored.
 */
package com.solrovia.playfi.juke.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solrovia.playfi.juke.ui.JukeContextMenuDialogFragment;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.widget.AbsNowPlayingFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Now Playing of Juke: the queue's track (back, play/pause, skip, shuffle, and a menu for the track), or the radio's
 * (play/pause and skip).
 */
public class JukeNowPlayingFragment extends AbsNowPlayingFragment {

    private static boolean isRadio() {
        return JukeManager.getInstance().getCurrentRadio() != null;
    }

    @Override
    protected void onFragmentPrepared(Bundle savedInstanceState) {
        // Decided once, when the fragment is prepared; a radio starting or stopping later does not
        // change whether the menu exists.
        setHasOptionsMenu(!isRadio());
    }

    @Override
    protected CharSequence getTitle() {
        return isRadio() ? JukeManager.getInstance().getCurrentRadio().getName() : getString(R.string.Now_Playing);
    }

    @Override
    protected ArrayList<ControlButton> getPlaybackControls() {
        // Arrays.asList gives a fixed-size list, so it is copied into the ArrayList the return
        // type needs.
        return new ArrayList<>(isRadio() ? Arrays.asList(ControlButton.PLAY_PAUSE, ControlButton.NEXT_TRACK)
                : Arrays.asList(ControlButton.PREVIOUS_TRACK, ControlButton.PLAY_PAUSE, ControlButton.NEXT_TRACK, ControlButton.SHUFFLE));
    }

    @Override
    protected int getAlbumArtResId() {
        return R.drawable.juke_album_art_large;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.juke_now_playing_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Track track = JukeManager.getInstance().getCurrentTrack();
        // Other items, or no current track, go to the base handling; the track is read at tap
        // time, so the menu is for whatever is playing then.
        if (item.getItemId() != R.id.juke_now_playing_options || track == null) {
            return super.onOptionsItemSelected(item);
        }
        // The dialog is not opened here: a broadcast carries the title, the NOW_PLAYING type and
        // the track, and the receiver of this action shows the menu.
        Intent intent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
        intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", track.getName());
        intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", JukeContextMenuDialogFragment.ContextMenuType.NOW_PLAYING);
        intent.putExtra("com.solrovia.playfi.juke.extra.item_info", track);
        getBroadcastManager().sendBroadcast(intent);
        // true marks the item as handled.
        return true;
    }
}
