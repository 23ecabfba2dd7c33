/*
 * Shows full search results for one query in four tabs: Artists, Albums, Tracks and Playlists,
 * each a search-results fragment given the same query in its arguments. The search type from the
 * arguments picks which tab opens first. refreshTabs passes a refresh on to each tab fragment that
 * implements TabRefreshListener.
 */
package com.solrovia.playfi.juke.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.solrovia.playfi.juke.ui.listeners.TabRefreshListener;
import com.solrovia.playfi.widget.PagerItem;
import com.solrovia.playfi.widget.TabbedFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class generates the {@link TabbedFragment} for the 4 search results (Artists, Albums, Tracks, and Playlists tabs).
 */
public class FullSearchResultsFragment extends TabbedFragment implements TabRefreshListener {

    private String query, searchType;

    @Override
    protected String getLogTag() {
        return "JukeFullSearchResultsFragment";
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives a page it adds, which is "android:switcher:"
     * plus the container id plus the item id. Pages are therefore found only when the pager
     * container is R.id.tabcontent and item ids equal positions.
     */
    private static String getPageTag(int pos) {
        return "android:switcher:"+ R.id.tabcontent+":" + pos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null: the tabs search with a null query, and the
        // first page shown is the superclass default.
        if (getArguments() != null) {
            query = getArguments().getString("com.solrovia.playfi.juke.extra.search_query");
            searchType = getArguments().getString("com.solrovia.playfi.juke.extra.search_type");
        }
    }

    @Override
    protected int getTheme() {
        return R.style.Theme_Juke;
    }

    @Override
    protected int getTitle() {
        return R.string.Empty_Action_Bar_Title;
    }

    @Override
    protected List<PagerItem> createTabs() {
        List<PagerItem> tabs = new ArrayList<>();

        // One Bundle is shared by all four fragments; only the query is passed to them, not the
        // search type.
        Bundle arguments = new Bundle();
        arguments.putString("com.solrovia.playfi.juke.extra.search_query", query);

        Fragment artistsFragment = new ArtistSearchResultsFragment();
        artistsFragment.setArguments(arguments);

        Fragment albumsFragment = new AlbumSearchResultsFragment();
        albumsFragment.setArguments(arguments);

        Fragment tracksFragment = new TrackSearchResultsFragment();
        tracksFragment.setArguments(arguments);

        Fragment playlistsFragment = new PlaylistSearchResultsFragment();
        playlistsFragment.setArguments(arguments);

        // Tab positions must match getInitialPageIndex: 0 is artists, 1 albums, 2 tracks and 3
        // playlists.
        tabs.add(0, new PagerItem(artistsFragment, getResources().getString(R.string.Artists).toUpperCase(Locale.getDefault())));
        tabs.add(1, new PagerItem(albumsFragment, getResources().getString(R.string.Albums).toUpperCase(Locale.getDefault())));
        tabs.add(2, new PagerItem(tracksFragment, getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault())));
        tabs.add(3, new PagerItem(playlistsFragment, getResources().getString(R.string.Playlists).toUpperCase(Locale.getDefault())));

        return tabs;
    }

    @Override
    protected int getInitialPageIndex() {
        int index;
        // Maps the search type to a tab: for example, "track" gives 2 and opens Tracks, while
        // "artist" and any unknown value give 0. Only a null type defers to the superclass.
        if (searchType != null) {
            switch (searchType) {
                case "album":
                    index = 1;
                    break;
                case "track":
                    index = 2;
                    break;
                case "playlist":
                    index = 3;
                    break;
                case "artist":
                default:
                    index = 0;
            }
        } else {
            index = super.getInitialPageIndex();
        }
        return index;
    }

    @Override
    public void refreshTabs() {
        // Refreshes each child fragment that implements TabRefreshListener.
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) getPagerAdapter();
        // Runs only once all four pages exist. Each child is looked up by its pager tag, and pages
        // that are not yet created or do not implement TabRefreshListener are skipped.
        if (pagerAdapter != null && pagerAdapter.getCount() >= 4) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment child = getChildFragmentManager().findFragmentByTag(getPageTag(i));
                if (child instanceof TabRefreshListener) {
                    ((TabRefreshListener) child).refreshTabs();
                }
            }
        }
    }
}
