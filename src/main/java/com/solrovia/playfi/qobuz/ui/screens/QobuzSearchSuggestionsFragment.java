/*
 * Builds the suggestion list that sits under the search screen. Each call to showSuggestions first
 * stores the query in the arguments. A background task then gathers the saved search terms the
 * manager returns for that query and, when the query is not empty, the catalogue's completions.
 * Back on the main thread, the saved terms are recorded in history and both lists are merged into
 * the adapter. A tap hands the term to the parent search fragment, and a long press on a saved
 * term deletes it and refreshes the list with the same query.
 */
package com.solrovia.playfi.qobuz.ui.screens;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrovia.playfi.sdk.qobuz.AutoComplete;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's earlier searches that start with the typed text, then the catalogue's suggestions
 * for it. Tapping one searches for it; a long press removes an earlier search.
 */
public class QobuzSearchSuggestionsFragment extends ListFragment {

    private ArrayAdapter<String> adapter;
    /**
     * Holds the saved terms among the rows now shown. The long press deletes only rows found here,
     * so catalogue-only suggestions cannot be removed.
     */
    private final Set<String> history = new LinkedHashSet<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts empty; rows arrive only when a background task finishes.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String term = adapter.getItem(position);
                // Returning false leaves the long press unhandled for catalogue suggestions.
                if (!history.contains(term)) {
                    return false;
                }
                QobuzManager.getInstance().removeSearchTerm(term);
                // Reloads with the query kept in the arguments, so the deleted term drops out
                // while the typed text stays the same.
                showSuggestions(getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query"));
                return true;
            }
        });
        // The first load uses the query the parent put in the arguments when it created this
        // fragment.
        showSuggestions(getArguments().getString("com.solrovia.playfi.qobuz.extra.search_query"));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        ((QobuzSearchFragment) getParentFragment()).search(adapter.getItem(position));
    }

    void showSuggestions(final String query) {
        // The latest text is stored in the arguments, so a long-press refresh or a recreated
        // fragment uses it rather than the text the fragment was created with.
        getArguments().putString("com.solrovia.playfi.qobuz.extra.search_query", query);
        new BackgroundTask<Void, Void, List<List<String>>>() {
            @Override
            protected List<List<String>> doInBackground(Void... params) {
                List<String> earlier = new ArrayList<>();
                List<String> suggested = new ArrayList<>();
                QobuzManager manager = QobuzManager.getInstance();
                List<AutoComplete> terms = manager.getAutoCompleteList(query);
                // A null list from the manager counts as no saved terms.
                for (AutoComplete term : terms == null ? new ArrayList<AutoComplete>() : terms) {
                    earlier.add(term.getTerm());
                }
                // An empty query shows saved terms only; the catalogue is asked only once some
                // text has been typed.
                if (!query.isEmpty()) {
                    try {
                        // If the catalogue request fails, the error is only logged, and the saved
                        // terms still show.
                        AutoComplete[] names = manager.autoComplete(query, 10, 0).getAutocomplete();
                        for (AutoComplete name : names == null ? new AutoComplete[0] : names) {
                            suggested.add(name.getTerm());
                        }
                    } catch (QobuzException e) {
                        e.printStackTrace();
                    }
                }
                List<List<String>> result = new ArrayList<>();
                result.add(earlier);
                result.add(suggested);
                return result;
            }

            @Override
            protected void onPostExecute(List<List<String>> result) {
                // The adapter is set only in onActivityCreated, so a task that finishes without
                // one returns without touching the list.
                if (adapter == null) {
                    return;
                }
                // History is replaced rather than added to, so it matches exactly the saved terms
                // now listed.
                history.clear();
                history.addAll(result.get(0));
                // A linked set keeps the saved terms first and drops any catalogue suggestion
                // equal to one of them. For example, saved ["jazz"] with suggested ["jazz", "jazz
                // trio"] gives the rows "jazz", "jazz trio".
                Set<String> all = new LinkedHashSet<>(result.get(0));
                all.addAll(result.get(1));
                adapter.clear();
                adapter.addAll(all);
            }
        }.execute();
    }
}
