package com.solrovia.playfi.qqmusic.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solrovia.playfi.qqmusic.db.SearchHistoryStore;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.pr5utility.R;

import java.util.Arrays;
import java.util.List;

/**
 * QQ Music search: the recent searches while the box is empty, words that begin with what the user types, and
 * the songs of a submitted search (which becomes a recent search).
 */
public class QQMusicSearchFragment extends BaseSearchFragment {

    private static final String SUGGESTIONS = "QQMusicSearchSuggestions";
    private static final String RESULTS = "QQMusicSearchResults";

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    protected List<String> getStateNames() {
        return Arrays.asList(SUGGESTIONS, RESULTS);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            onQueryChanged("");
        }
    }

    @Override
    protected void onQueryChanged(String query) {
        Bundle args = new Bundle();
        args.putString(QQMusicActivity.EXTRA_QUERY, query);
        Fragment suggestions = new QQMusicSuggestionsFragment();
        suggestions.setArguments(args);
        changeState(SUGGESTIONS, suggestions);
    }

    @Override
    protected void onQuerySubmitted(String query) {
        SearchHistoryStore history = new SearchHistoryStore(getActivity());
        history.addSearchTerm(query);
        history.close();
        Bundle args = new Bundle();
        args.putString(QQMusicActivity.EXTRA_QUERY, query);
        Fragment results = new QQMusicTracksFragment();
        results.setArguments(args);
        changeState(RESULTS, results);
    }

    @Override
    protected void onSearchCompleted() {
        clearSearchFocus();
    }

    /** Searches for the term as if the user submitted it. */
    void search(String term) {
        setSearchQuery(term, true);
    }
}
