/*
 * Runs the search screen as a list of recent terms plus a child container, juke_search_results,
 * which holds either an autocomplete fragment or a full results fragment. Typing drives
 * showMatches. Empty text brings back the recent terms and removes any result fragment. Other text
 * reuses the autocomplete fragment or installs a new one. A term picked from the list or sent with
 * the keyboard's search action goes through onSearchSelected, which records it and replaces the
 * container with full results. Child transactions use commitNow, so the container's content is
 * settled when each call returns.
 */
package com.solrovia.playfi.juke.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.JukeSearchTerm;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search on Juke: the recent search terms, the names that match what the user types (autocomplete), and the full
 * results of a chosen term in artist, album, track and playlist tabs.
 */
public class SearchFragment extends Fragment {

    private static final String EXTRA_QUERY = "com.solrovia.playfi.juke.extra.search_query";
    /**
     * Local copy of the history that the recent list is built from, filled on each view creation
     * and added to on each selection.
     */
    private final RecentSearchTerms recentTerms = new RecentSearchTerms(10);
    /**
     * Holds only the term strings, rebuilt from recentTerms by showRecentTerms.
     */
    private ArrayAdapter<String> recentAdapter;
    private ListView recentList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.juke_search, container, false);
        final EditText query = (EditText) view.findViewById(R.id.juke_search_query);
        recentList = (ListView) view.findViewById(android.R.id.list);
        // History is read for the current account id; a null result becomes an empty list, and the
        // history is passed as a new ArrayList.
        List<JukeSearchTerm> history = JukeManager.getInstance().getSearchHistory(JukeManager.getInstance().getAccountId());
        recentTerms.setTerms(history != null ? new ArrayList<>(history) : new ArrayList<JukeSearchTerm>());
        recentAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        recentList.setAdapter(recentAdapter);
        showRecentTerms();
        recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tapped recent term looks up the type stored with it for this account, so its
                // results open the way it was searched before.
                String term = recentAdapter.getItem(position);
                onSearchSelected(term, JukeManager.getInstance().getLocalSearchType(term, JukeManager.getInstance().getAccountId()));
            }
        });
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke updates the matches; trimming makes
                // spaces alone count as empty and bring back the recent terms.
                showMatches(s.toString().trim());
            }
        });
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key with blank text returns false and leaves the event to default
                // handling; a typed search has no known type, so null is passed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().toString().trim().length() > 0) {
                    onSearchSelected(v.getText().toString().trim(), null);
                    return true;
                }
                return false;
            }
        });
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.Search);
        }
        return view;
    }

    private void showRecentTerms() {
        // The adapter is rebuilt from scratch, so its order is the order getTerms returns.
        recentAdapter.clear();
        for (JukeSearchTerm term : recentTerms.getTerms()) {
            recentAdapter.add(term.getSearchTerm());
        }
        recentList.setVisibility(View.VISIBLE);
        // Removing whatever result fragment is shown leaves the recent list as the only content.
        Fragment results = getChildFragmentManager().findFragmentById(R.id.juke_search_results);
        if (results != null) {
            getChildFragmentManager().beginTransaction().remove(results).commitNow();
        }
    }

    /** The names that match the text as typed; the recent terms while there is none. */
    private void showMatches(String text) {
        if (text.isEmpty()) {
            showRecentTerms();
            return;
        }
        recentList.setVisibility(View.GONE);
        Fragment current = getChildFragmentManager().findFragmentById(R.id.juke_search_results);
        // An autocomplete fragment already shown gets the new text in place; full results, or an
        // empty container, get a new autocomplete fragment.
        if (current instanceof AutoCompleteSearchResultsFragment) {
            ((AutoCompleteSearchResultsFragment) current).search(text);
        } else {
            showResults(new AutoCompleteSearchResultsFragment(), text, null);
        }
    }

    private void showResults(Fragment results, String query, String type) {
        Bundle args = new Bundle();
        args.putString(EXTRA_QUERY, query);
        // The type may be null, for autocomplete or a typed search, and is passed on as is.
        args.putString("com.solrovia.playfi.juke.extra.search_type", type);
        results.setArguments(args);
        // replace drops whatever the container held; commitNow runs at once, and, as with any
        // support commitNow, throws if the state has already been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.juke_search_results, results).commitNow();
    }

    /**
     * Shows the full results of the term, opened on the tab of its type (artist, album, track, playlist), and keeps
     * the term as the most recent one.
     */
    public void onSearchSelected(String name, String type) {
        // Recorded under the same account id the history is loaded with, so the term appears in
        // this account's recent list on the next view creation.
        JukeManager.getInstance().recordSearchTerm(name, type, JukeManager.getInstance().getAccountId());
        // Only the local list changes; the adapter shows the new term the next time
        // showRecentTerms runs, such as when the query is cleared.
        recentTerms.addTerm(name);
        recentList.setVisibility(View.GONE);
        showResults(new FullSearchResultsFragment(), name, type);
    }
}
