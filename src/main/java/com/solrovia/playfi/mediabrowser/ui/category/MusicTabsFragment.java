package com.solrovia.playfi.mediabrowser.ui.category;

import com.solrovia.playfi.widget.PagerItem;
import com.solrovia.playfi.widget.TabbedFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The first screen of the phone's music: one tab for each way to browse it. A tab's list loads
 * and listens to the player while its tab is selected (the pager tells it through
 * setMenuVisibility).
 */
public class MusicTabsFragment extends TabbedFragment {

    @Override
    protected String getLogTag() {
        return "MusicTabsFragment";
    }

    @Override
    protected int getTheme() {
        return R.style.Theme_MediaBrowser;
    }

    @Override
    protected int getTitle() {
        return R.string.Music;
    }

    @Override
    protected List<PagerItem> createTabs() {
        List<PagerItem> tabs = new ArrayList<>();
        tabs.add(new PagerItem(new SongsFragment(), getString(R.string.Songs)));
        tabs.add(new PagerItem(new ArtistsFragment(), getString(R.string.Artists)));
        tabs.add(new PagerItem(new AlbumsFragment(), getString(R.string.Albums)));
        tabs.add(new PagerItem(new GenresFragment(), getString(R.string.Genres)));
        tabs.add(new PagerItem(new PlaylistsFragment(), getString(R.string.Playlists)));
        tabs.add(new PagerItem(new FoldersFragment(), getString(R.string.mediabrowser_folders)));
        tabs.add(new PagerItem(new PodcastsFragment(), getString(R.string.Podcasts)));
        return tabs;
    }
}
