/*
 * Builds a two-tab pager of Juke playlists, with both tabs backed by JukeAndMostPopularFragment
 * and differing only in the PlaylistType passed through their arguments.
 */
package com.solrovia.playfi.juke.ui.playlists;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solrovia.playfi.juke.ui.PlaylistType;
import com.solrovia.playfi.widget.PagerItem;
import com.solrovia.playfi.widget.TabbedFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class generates the {@link TabbedFragment} for the 2 types of Juke Playlists (By Juke and Most Popular).
 */
public class JukePlaylistsFragment extends TabbedFragment {

    @Override
    protected String getLogTag() {
        return "JukePlaylistsFragment";
    }

    @Override
    protected int getTheme() {
        return R.style.Theme_Juke;
    }

    @Override
    protected int getTitle() {
        return R.string.Playlists;
    }

    @Override
    protected List<PagerItem> createTabs() {
        List<PagerItem> tabs = new ArrayList<>();

        // Each tab gets its own fragment and Bundle. The key must match the one
        // JukeAndMostPopularFragment.onCreate reads, or that fragment's playlistType stays null
        // and its fetch fails.
        Fragment byJukeFragment = new JukeAndMostPopularFragment();
        Bundle byJukeArgs = new Bundle();
        byJukeArgs.putSerializable("com.solrovia.playfi.juke.extra.playlist_type", PlaylistType.BY_JUKE);
        byJukeFragment.setArguments(byJukeArgs);

        Fragment mostPopularFragment = new JukeAndMostPopularFragment();
        Bundle mostPopularArgs = new Bundle();
        mostPopularArgs.putSerializable("com.solrovia.playfi.juke.extra.playlist_type", PlaylistType.MOST_POPULAR);
        mostPopularFragment.setArguments(mostPopularArgs);

        // Tab order is fixed: index 0 is By Juke and index 1 is Most Popular. Titles are
        // upper-cased with the device's default locale.
        tabs.add(0, new PagerItem(byJukeFragment, getResources().getString(R.string.By_Juke).toUpperCase(Locale.getDefault())));
        tabs.add(1, new PagerItem(mostPopularFragment, getResources().getString(R.string.Most_Popular).toUpperCase(Locale.getDefault())));

        return tabs;
    }
}
