package com.solrovia.playfi.vtuner.ui;

import android.content.Context;

import com.solrovia.playfi.vtuner.a.SearchEntry;
import com.solrovia.playfi.vtuner.a.SearchHistoryStore;
import com.solrovia.playfi.vtuner.ui.helpers.VtunerUiHelper;

import java.util.List;

/**
 * What the vTuner screens share: the helper that shows errors and the store of recent searches.
 */
public class VtunerUiFactory {

    private static final VtunerUiFactory instance = new VtunerUiFactory();

    private final VtunerUiHelper uiHelper = new VtunerUiHelper();
    private SearchHistoryStore searchHistory;

    public static VtunerUiFactory getInstance() {
        return instance;
    }

    public VtunerUiHelper getUiHelper(Context context) {
        return uiHelper;
    }

    /** Opens the store of recent searches (again) for the reads and writes that follow. */
    public synchronized void openSearchHistory(Context context) {
        if (searchHistory != null) {
            searchHistory.close();
        }
        searchHistory = new SearchHistoryStore(context.getApplicationContext());
        searchHistory.open();
    }

    public synchronized void addSearchTerm(String term) {
        searchHistory.addSearch(term);
    }

    /** The recent searches, newest first (ten at most). */
    public synchronized List<SearchEntry> getSearchHistory() {
        return searchHistory.getHistory();
    }

    public synchronized void clearSearchHistory() {
        searchHistory.clearHistory();
    }
}
