package com.solrovia.playfi.qobuz.ui.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.pr5utility.R;

import java.util.Arrays;
import java.util.List;

/**
 * Qobuz search: while the user types, the earlier searches and the catalogue's names that start
 * with the text; a submitted search is remembered and its results shown.
 */
public class QobuzSearchFragment extends BaseSearchFragment {

    private static final String SUGGESTIONS = "QobuzSearchSuggestionsFragment";
    private static final String RESULTS = "QobuzSearchResultsFragment";

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected List<String> getStateNames() {
        return Arrays.asList(SUGGESTIONS, RESULTS);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A search shown again keeps its results; a new one starts with the earlier searches.
        if (findFragment(getCurrentState()) == null) {
            showSuggestions("");
        }
    }

    @Override
    protected void onQueryChanged(String query) {
        showSuggestions(query);
    }

    @Override
    protected void onQuerySubmitted(String query) {
        QobuzManager.getInstance().addSearchTerm(query);
        changeState(RESULTS, withQuery(new QobuzSearchResultsFragment(), query));
    }

    @Override
    protected void onSearchCompleted() {
        clearSearchFocus();
    }

    /**
     * Searches for a suggested term.
     */
    void search(String term) {
        setSearchQuery(term, true);
    }

    private void showSuggestions(String query) {
        Fragment suggestions = findFragment(SUGGESTIONS);
        if (SUGGESTIONS.equals(getCurrentState()) && suggestions != null) {
            ((QobuzSearchSuggestionsFragment) suggestions).showSuggestions(query);
        } else {
            changeState(SUGGESTIONS, withQuery(new QobuzSearchSuggestionsFragment(), query));
        }
    }

    private static Fragment withQuery(Fragment fragment, String query) {
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.qobuz.extra.search_query", query);
        fragment.setArguments(args);
        return fragment;
    }
}
