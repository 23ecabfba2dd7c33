/*
 * Builds a fixed menu of text rows from the ROWS string ids and, when a row is tapped, either asks
 * the hosting DeezerActivity to show the matching screen or starts playing the flow. ROWS is the
 * only link between a row's position and its action: getListItems adds one item per entry in
 * order, and onItemActivated reads the same index. Reordering ROWS therefore moves a label and its
 * action together. The flow row runs a PlayRadioTask instead of opening a screen, and flowTask
 * keeps further taps from starting another task until clearPlayTask resets it.
 */
package com.solrovia.playfi.deezer.ui.screens;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.deezer.tasks.PlayRadioTask;
import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.deezer.ui.listeners.ArtistListener;
import com.solrovia.playfi.deezer.ui.settings.DeezerSettingsFragment;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's first screen: search, the catalogue's charts, editorials and radio channels, the user's flow,
 * playlists and favourites, and the settings.
 */
public class DeezerHomeFragment extends BaseListFragment2 implements ArtistListener {

    /**
     * The order sets both the displayed rows and the switch lookup; a new entry with no matching
     * case falls to default and opens the settings screen.
     */
    private static final int[] ROWS = {R.string.Search, R.string.Deezer_Charts, R.string.Deezer_Recommended,
            R.string.Deezer_Radio_Channels, R.string.Deezer_Flow, R.string.My_Playlists, R.string.Deezer_Favorite_Albums,
            R.string.Deezer_Favorite_Artists, R.string.Deezer_Favorite_Radios, R.string.Settings};

    /**
     * Set while a flow task is pending; only clearPlayTask sets it back to null.
     */
    private PlayRadioTask flowTask;

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Deezer);
    }

    @Override
    protected int getTheme() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected List<ListItem> getListItems() {
        List<ListItem> items = new ArrayList<>();
        for (int row : ROWS) {
            ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
            item.setTitle(getString(row));
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        Fragment screen;
        // The switch is on the resource id rather than the position, so each case stays tied to
        // its label; e.g. position 4 reads ROWS[4], Deezer_Flow.
        switch (ROWS[position]) {
            case R.string.Search:
                screen = new DeezerSearchFragment();
                break;
            case R.string.Deezer_Charts:
                screen = new DeezerChartsFragment();
                break;
            case R.string.Deezer_Recommended:
                screen = new DeezerEditorialsFragment();
                break;
            case R.string.Deezer_Radio_Channels:
                screen = new DeezerRadioChannelsFragment();
                break;
            case R.string.Deezer_Flow:
                // A tap while a flow task is still set is ignored, so repeated taps start at most
                // one task.
                if (flowTask == null) {
                    // The task gets the application context and this fragment as its listener; the
                    // first two arguments are null.
                    flowTask = new PlayRadioTask(null, null, getAppContext(), this);
                    flowTask.execute();
                }
                // Returns before the show call, because the flow plays instead of opening a
                // screen.
                return;
            case R.string.My_Playlists:
                screen = new DeezerPlaylistsFragment();
                break;
            case R.string.Deezer_Favorite_Albums:
                screen = new DeezerFavoriteAlbumsFragment();
                break;
            case R.string.Deezer_Favorite_Artists:
                screen = new DeezerFavoriteArtistsFragment();
                break;
            case R.string.Deezer_Favorite_Radios:
                screen = new DeezerFavoriteRadiosFragment();
                break;
            default:
                // Settings, and any id in ROWS that has no case of its own.
                screen = new DeezerSettingsFragment();
                break;
        }
        ((DeezerActivity) getActivity()).show(screen);
    }

    @Override
    public void clearPlayTask() {
        // Lets the next tap on the flow row start a new task.
        flowTask = null;
    }

    @Override
    protected boolean shouldShowHomeUp() {
        // The home screen is the top of the Deezer screens, so it shows no up arrow.
        return false;
    }
}
