/*
 * Lists the search terms for the query in its arguments, gathered on a background task. For an
 * empty query the terms are the stored search history entries; otherwise they are the titles of
 * the tracks the service returns as hints. Activating a term calls back into the parent fragment,
 * cast to QQMusicSearchFragment, so this fragment must be a child of that search screen.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.qqmusic.db.SearchHistoryEntry;
import com.solrovia.playfi.qqmusic.db.SearchHistoryStore;
import com.solrovia.playfi.sdk.qqmusic.PlayerManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.Track;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The terms offered in the search: the recent searches (newest first) for an empty query, else the service's
 * words that begin with the query. A term searches.
 */
public class QQMusicSuggestionsFragment extends BaseListFragment2 {

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    protected boolean isActionBarVisible() {
        // The surrounding search screen supplies the bar, so this list shows none of its own.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String query = getArguments().getString(QQMusicActivity.EXTRA_QUERY);
        // Opened before the task starts, and closed in the background once the history has been
        // read.
        final SearchHistoryStore history = new SearchHistoryStore(getActivity());
        new BackgroundTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> terms = new ArrayList<>();
                // The search screen sends an empty query when it first starts and whenever the box
                // is cleared.
                if (query.isEmpty()) {
                    for (SearchHistoryEntry entry : history.getHistory()) {
                        terms.add(entry.getTerm());
                    }
                    history.close();
                } else {
                    // A failed hint request leaves the list empty instead of showing an error.
                    try {
                        for (Track hint : PlayerManager.getInstance().getSearchHints(query).getTracks()) {
                            terms.add(hint.getTitle());
                        }
                    } catch (QQMusicException e) {
                        // no words offered
                    }
                }
                return terms;
            }

            @Override
            protected void onPostExecute(List<String> terms) {
                List<ListItem> items = new ArrayList<>();
                for (String term : terms) {
                    ListItem item = new ListItem(ListItemType.LIST_ITEM_TEXT);
                    item.setTitle(term);
                    items.add(item);
                }
                // When there is no history or there are no hints, the empty list is set as it is.
                setListItems(items);
            }
        }.execute();
    }

    @Override
    protected void onItemActivated(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        ((QQMusicSearchFragment) getParentFragment()).search(item.getTitle().toString());
    }
}
