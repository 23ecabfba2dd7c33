/*
 * Builds a two-tab pager with the album chart first and the track chart second. Each tab is a list
 * fragment told which chart to load through the EXTRA_LIST argument. The tab_position argument
 * picks the starting index.
 */
package com.solrovia.playfi.juke.ui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solrovia.playfi.widget.PagerItem;
import com.solrovia.playfi.widget.TabbedFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The album chart and the track chart, as tabs; tab_position chooses the first one shown.
 */
public class JukeChartsFragment extends TabbedFragment {

    @Override
    protected int getTheme() {
        return R.style.Theme_Juke;
    }

    @Override
    protected int getTitle() {
        return R.string.Juke_Charts;
    }

    /**
     * Gives the fragment a new bundle holding only the list name, replacing any arguments it had,
     * and returns the same fragment so it can be used inline.
     */
    private static Fragment list(Fragment fragment, String list) {
        Bundle args = new Bundle();
        args.putString(JukeTracksFragment.EXTRA_LIST, list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<PagerItem> createTabs() {
        List<PagerItem> tabs = new ArrayList<>();
        tabs.add(new PagerItem(list(new JukeAlbumsFragment(), JukeAlbumsFragment.LIST_CHARTS), getString(R.string.Album_Charts).toUpperCase(Locale.getDefault())));
        tabs.add(new PagerItem(list(new JukeTracksFragment(), JukeTracksFragment.LIST_CHARTS), getString(R.string.Track_Charts).toUpperCase(Locale.getDefault())));
        return tabs;
    }

    @Override
    protected int getInitialPageIndex() {
        // Falls back to index 0, the album chart, when there are no arguments or no tab_position;
        // 1 opens the track chart.
        return getArguments() != null ? getArguments().getInt("com.solrovia.playfi.juke.extra.tab_position", 0) : 0;
    }
}
