/*
 * Hosts the media search flow by swapping child fragments keyed by the SearchState tag strings. A
 * history list appears first, and a result list replaces it once a non-empty query is typed or a
 * query is submitted. Query text arrives through the onQueryChanged and onQuerySubmitted hooks.
 * Live edits are forwarded to the existing result fragment, while a submitted query is also
 * recorded in the search history held by MediaBrowserController. The result fragment gets its
 * query through an argument bundle, under a key that SearchResultFragment reads back in its
 * onCreate.
 */
package com.solrovia.playfi.mediabrowser.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.apache.commons.lang3.StringUtils;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.mediabrowser.MediaBrowserController;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchContainerFragment extends BaseSearchFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The history is shown only while the container is still at the initial tag; if another
        // state is already current, it is left in place.
        if (getCurrentFragmentTag().equals(SearchState.INITIAL_STATE.toString())) {
            showFragment(SearchState.HISTORY_STATE.toString(), createHistoryFragment());
        }
    }

    private SearchHistoryFragment createHistoryFragment() {
        return new SearchHistoryFragment();
    }

    private SearchResultFragment createResultFragment(String searchQuery) {
        SearchResultFragment fragment = new SearchResultFragment();

        Bundle fragmentArguments = new Bundle();
        // This key must match the one SearchResultFragment reads in onCreate, or the new fragment
        // starts with a null query.
        fragmentArguments.putString("com.solrovia.playfi.mediabrowser_extra_search_query", searchQuery);
        fragment.setArguments(fragmentArguments);

        return fragment;
    }

    public void showFinalSearchResults(String query) {
        AppLogger.debug(logTag, "showFinalSearchResults this [" + this + "]");

        clearFocusDelayed();
        // A new result fragment is created only when one is not already current, so repeated
        // submits do not stack result fragments.
        if (!getCurrentFragmentTag().equals(SearchState.SEARCH_STATE.toString())) {
            showFragment(SearchState.SEARCH_STATE.toString(), createResultFragment(query));
        }

        MediaBrowserController.getInstance().addSearchQuery(query);

        setSearchQuery(query, false);
    }

    @Override
    protected void onQueryChanged(String query) {
        // There are three cases. The first non-empty text while not in the search state opens a
        // result fragment. An empty query clears an existing result fragment. Any other text is
        // resubmitted to it. An empty query with no result fragment does nothing.
        if (!getCurrentFragmentTag().equals(SearchState.SEARCH_STATE.toString())
                && StringUtils.isNotEmpty(query)) {
            showFragment(SearchState.SEARCH_STATE.toString(), createResultFragment(query));
        } else {
            Fragment searchFragment = findFragmentByTag(SearchState.SEARCH_STATE.toString());
            if (searchFragment != null) {
                if (StringUtils.isEmpty(query)) {
                    clearSearchResults();
                } else {
                    ((SearchResultFragment) searchFragment).submitSearchQuery(query);
                }
            }
        }
    }

    @Override
    protected void onSearchCompleted() {
        clearFocusDelayed();
    }

    @Override
    protected void onQuerySubmitted(String query) {
        showFinalSearchResults(query);
    }

    @Override
    protected String getFragmentName() {
        return "MediaSearchFragment";
    }

    @Override
    protected String getInitialFragmentTag() {
        return SearchState.INITIAL_STATE.toString();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }

    @Override
    protected List<String> getFragmentTags() {
        List<String> fragmentTags = new ArrayList<>();
        for (SearchState tag : EnumSet.allOf(SearchState.class)) {
            fragmentTags.add(tag.toString());
        }
        return fragmentTags;
    }

    @Override
    protected Map<String, String> getTagMappings() {
        Map<String, String> tagMappings = new HashMap<>();
        // This is the single mapping handed to the base class, pairing the search tag with the
        // initial tag.
        tagMappings.put(SearchState.SEARCH_STATE.toString(), SearchState.INITIAL_STATE.toString());

        return tagMappings;
    }

    /**
     * toString returns the tag string, so every tag comparison and showFragment call in this class
     * works on these strings rather than on the enum names.
     */
    public enum SearchState {
        INITIAL_STATE("media_browser_initial_fragment_tag"),
        HISTORY_STATE("media_browser_history_fragment_tag"),
        SEARCH_STATE("media_browser_search_fragment_tag");

        private final String tag;

        SearchState(String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return tag;
        }
    }
}
