/*
 * Builds the five My Music tabs. Three of them are the favourite tracks, albums and artists lists,
 * each given the "favorites" list. The other two are playlist tabs of one class that differ only
 * in their playlist type. refreshTabs passes the call down to each child that is itself a
 * TabRefreshListener, and each child checks its own pending mark.
 */
package com.solrovia.playfi.juke.ui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solrovia.playfi.juke.ui.PlaylistType;
import com.solrovia.playfi.juke.ui.listeners.TabRefreshListener;
import com.solrovia.playfi.widget.PagerItem;
import com.solrovia.playfi.widget.TabbedFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * My Music: the user's favourite tracks, albums and their artists, the user's playlists and the bookmarked ones.
 */
public class JukeMyMusicFragment extends TabbedFragment implements TabRefreshListener {

    @Override
    protected int getTheme() {
        return R.style.Theme_Juke;
    }

    @Override
    protected int getTitle() {
        return R.string.Juke_My_Music;
    }

    /**
     * putSerializable stores Strings as they are, so the list fragments can read them back with
     * getString, while playlist types come back through getSerializable; the title is upper-cased
     * in the default locale.
     */
    private PagerItem tab(Fragment fragment, int title, String key, java.io.Serializable value) {
        Bundle args = new Bundle();
        args.putSerializable(key, value);
        fragment.setArguments(args);
        return new PagerItem(fragment, getString(title).toUpperCase(Locale.getDefault()));
    }

    @Override
    protected List<PagerItem> createTabs() {
        List<PagerItem> tabs = new ArrayList<>();
        tabs.add(tab(new JukeTracksFragment(), R.string.Tracks, JukeTracksFragment.EXTRA_LIST, JukeTracksFragment.LIST_FAVORITES));
        tabs.add(tab(new JukeAlbumsFragment(), R.string.Albums, JukeTracksFragment.EXTRA_LIST, JukeTracksFragment.LIST_FAVORITES));
        tabs.add(tab(new JukeArtistsFragment(), R.string.Artists, JukeTracksFragment.EXTRA_LIST, JukeTracksFragment.LIST_FAVORITES));
        // Both playlist tabs use the same fragment class, and only playlist_type tells them apart.
        tabs.add(tab(new CreatedByMeAndBookmarkedFragment(), R.string.Playlists, "com.solrovia.playfi.juke.extra.playlist_type", PlaylistType.CREATED_BY_ME));
        tabs.add(tab(new CreatedByMeAndBookmarkedFragment(), R.string.Juke_Bookmarked, "com.solrovia.playfi.juke.extra.playlist_type", PlaylistType.BOOKMARKED));
        return tabs;
    }

    /** Loads the tabs whose content changed again. */
    @Override
    public void refreshTabs() {
        // Only fragments the child manager holds at this moment are asked; instanceof is false for
        // null, so empty entries in the list are skipped.
        for (Fragment tab : getChildFragmentManager().getFragments()) {
            if (tab instanceof TabRefreshListener) {
                ((TabRefreshListener) tab).refreshTabs();
            }
        }
    }
}
