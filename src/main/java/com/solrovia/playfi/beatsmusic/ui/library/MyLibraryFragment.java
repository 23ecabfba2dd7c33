/*
 * Gives the tab host the library's three tabs (albums, artists and songs, in that order), plus the
 * library theme and title. Each tab is labeled with its localized title in upper case for the
 * default locale.
 */
package com.solrovia.playfi.beatsmusic.ui.library;

import com.solrovia.playfi.beatsmusic.ui.tabs.BeatsTabsFragment;
import com.solrovia.playfi.widget.PagerItem;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's library in three tabs: albums, artists and songs.
 */
public class MyLibraryFragment extends BeatsTabsFragment {

    @Override
    protected int getThemeResId() {
        return R.style.Theme_BeatsMusic_MyLibrary;
    }

    @Override
    protected List<PagerItem> getTabs() {
        List<PagerItem> tabs = new ArrayList<PagerItem>();
        // Each call creates fresh fragments, so getTabs builds new tab instances every time it
        // runs.
        tabs.add(new PagerItem(new BeatsUserLibraryAlbumsFragment(), getString(R.string.Albums).toUpperCase(Locale.getDefault())));
        tabs.add(new PagerItem(new BeatsUserLibraryArtistsFragment(), getString(R.string.Artists).toUpperCase(Locale.getDefault())));
        tabs.add(new PagerItem(new BeatsUserLibraryTracksFragment(), getString(R.string.Songs).toUpperCase(Locale.getDefault())));
        return tabs;
    }

    @Override
    protected int getTitleResId() {
        return R.string.My_Library;
    }
}
