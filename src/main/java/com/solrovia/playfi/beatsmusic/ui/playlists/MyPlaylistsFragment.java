/*
 * Builds the tabbed "my playlists" screen. BeatsTabsFragment takes its tag, theme, title and tab
 * list from these overrides. getTabs builds two pages in a fixed order: the user's own playlists
 * first, then subscribed playlists.
 */
package com.solrovia.playfi.beatsmusic.ui.playlists;

import com.solrovia.playfi.beatsmusic.ui.tabs.BeatsTabsFragment;
import com.solrovia.playfi.widget.PagerItem;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyPlaylistsFragment extends BeatsTabsFragment {

    @Override
    protected String getFragmentTag() {
        return "BeatsMyPlaylistsFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_BeatsMusic_MyPlaylists;
    }

    @Override
    protected List<PagerItem> getTabs() {

        // Both tab titles are upper-cased in the device's default locale, and each call builds new
        // child fragments.
        String madeByMeStr = getResources().getString(R.string.Beats_Made_By_Me).toUpperCase(Locale.getDefault());
        String subsStr = getString(R.string.Beats_Subscriptions).toUpperCase(Locale.getDefault());

        List<PagerItem> tabs = new ArrayList<PagerItem>();
        tabs.add(new PagerItem(new UserPlaylistsFragment(), madeByMeStr));
        tabs.add(new PagerItem(new SubscriptionsFragment(), subsStr));
        return tabs;
    }

    @Override
    protected int getTitleResId() {
        return R.string.My_Playlists;
    }
}
